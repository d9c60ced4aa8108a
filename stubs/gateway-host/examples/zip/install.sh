echo "installing $(basename "$PWD")"
date > installed.txt
