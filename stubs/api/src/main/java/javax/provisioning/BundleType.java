package javax.provisioning;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Defines typesafe constants for a set of common bundle types. 
 * For bundle types supported by default in this
 * class you should expect that they will be returned by 
 * <code>BundleType.getBundleType()</code> with the same name as their declared
 * name in this class.
 */
public final class BundleType {
    
    /**
     * This map has to be declared before the constants below. Static fields are initialised in
     * textual order, and every constant's constructor puts itself into this map.
     */
    static private final Map map = new HashMap();
    
    private String name;
    
    /**
     * The constructor is private, so the constants below are the only instances. A repeated name
     * would replace the earlier map entry.
     */
    private BundleType(String name) {
        this.name = name;
        map.put(name, this);
    }
    
    public String toString() {
        return name;
    }
    
    /**
     * Returns the bundle type for the specified name or <code>null</code>
     * if there is no such bundle type. 
     * Bundle type names are case-sensitive.
     * @param name bundle type name
     * @return the <code>BundleType</code> for the specified name
     */
     public static BundleType getBundleType(String name) {
        // The lookup is exact and case-sensitive. Unknown names, including null, give null.
        return (BundleType) map.get(name);
    }
     
    /**
     * Returns a copy of the set of unique bundle type names registered on 
     * the system. Changes to the returned set are not reflected in the
     * registered bundle types.
     * @return a set of the bundle type names registered on the system
     */
    public static Set getBundleTypeNames() {
        // A copy is returned, so callers cannot change the registry. The map is written only while
        // the class is being initialised.
        return new HashSet(map.keySet());
    }
    
    /**
     * A ringtone, in any format, associated with a user-agent or network alert.
     */
    public static final BundleType RINGTONE = new BundleType("RINGTONE");
    
    /**
     * Interactive application screensaver.
     */
    public static final BundleType SCREENSAVER = new BundleType("SCREENSAVER");
    
    /**
     * A visual resource suitable for an application background.
     */
    public static final BundleType WALLPAPER = new BundleType("WALLPAPER");
    
    /**
     * Message send to a user agent end node for preview/playback only, 
     * but not stored
     */
    public static final BundleType TEXT_MESSAGE 
        = new BundleType("TEXT_MESSAGE");
    
    /**
     * Message beginning playback on send
     * (streamed to a single end-node from a media repository).
     */
    public static final BundleType MEDIA_MESSAGE 
        = new BundleType("MEDIA_MESSAGE");
     
    /**
     * The corporate logo associated with a user-agent end-node, 
     * typically subscribed by an operator or a third party.
     */
    public static final BundleType LOGO = new BundleType("LOGO");
    
    /**
     * Media of any audio-only format (streamed or downloaded).
     */
    public static final BundleType AUDIO = new BundleType("AUDIO");
    
    /**
     * Media of any video format (with or without associated audio), 
     * streamed or downloaded.
     */
    public static final BundleType VIDEO = new BundleType("VIDEO");
    
    /**
     * A document in any Internet markup language.
     */
    public static final BundleType MARKUP = new BundleType("MARKUP");
    
    /**
     * Codepage-encoded text in any format.
     */
    public static final BundleType TEXT = new BundleType("TEXT");
    
    /**
     * Still image media (including .gif, .jpg, etc.).
     */
    public static final BundleType IMAGE = new BundleType("IMAGE");
    
    /**
     * An icon associated with an application or service.
     */
    public static final BundleType ICON = new BundleType("ICON");
    
    /**
     * An animation associated with an application or service.
     */
    public static final BundleType ANIMATION = new BundleType("ANIMATION");
    
    /**
     * A custom application, typically a Java MIDlet.
     */
    public static final BundleType APPLICATION = new BundleType("APPLICATION");
    
    /**
     * Speech content, not otherwise identified.
     */
    public static final BundleType SPEECH = new BundleType("SPEECH");
    
    /**
     * Application skin elements.
     */
    public static final BundleType SKIN = new BundleType("SKIN");
    
    /**
     * Personal data in vCard Format.
     */
    public static final BundleType V_CARD = new BundleType("V_CARD");
    
    /**
     * Personal calendar data in vCalendar Format.
     */
    public static final BundleType V_CALENDAR 
        = new BundleType("V_CALENDAR");
    
    /**
     * Hyperlinks (including .url) and other bookmark format. 
     * Deliverables of predominantly textual format with parameters
     * that tailor content to the receiving client.
     */
    public static final BundleType BOOKMARK = new BundleType("BOOKMARK");
    
    /**
     * Application development libraries of any format.
     */
    public static final BundleType LIBRARY = new BundleType("LIBRARY");
    
    /**
     * Bundle which could not be assigned to any of the more specific 
     * categories (including but not limited to .zip, .mid, .png, .bin, 
     * or other format).
     */
    public static final BundleType UNCLASSIFIED 
        = new BundleType("UNCLASSIFIED");
    
}
