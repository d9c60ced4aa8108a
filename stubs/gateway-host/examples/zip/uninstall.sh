echo "uninstalling $(basename "$PWD")"
