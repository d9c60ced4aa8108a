package javax.provisioning;

import java.util.EventObject;

/**
 * This class describes an event related to the deliverable resources
 * intended for a device.
 */

public class DeliveryEvent extends EventObject {

    private String adapterName;
    private int type;
    private String fulfillmentID;
    private int code;
    private String description;

    public DeliveryEvent(DeliveryContext dc, 
                    String adapterName, 
                    int type, 
                    String fulfillmentID,
                    int code,
                    String description) {
        // The context becomes the EventObject source, which must not be null. getDeliveryContext()
        // casts it back.
        super(dc);
        this.adapterName = adapterName;
        // This is expected to be one of the constants below (COMPLETE = 0 to OTHER = 5). It is not
        // checked.
        this.type = type;
        this.fulfillmentID = fulfillmentID;
        // The code is stored as reported by the device, with no range check.
        this.code = code;
        this.description = description;
    }
    
    /**
     * Returns the name of the <code>DeliveryAdapter</code> responsible 
     * for the downloaded deliverable.
     * @return the <code>DeliveryAdapter</code> name
     */
    public String getAdapterName() {
        return adapterName;
    }
    
    /**
     * Returns the type of notification received.
     * @return the notification type
     */
    public int getType() {
        return type;
    }
    
    /**
     * Returns ID of the fulfillment task that has been processed.
     * @return the fulfillment ID 
     */
    public String getFulfillmentID() {
        return fulfillmentID;
    }
    
    /**
     * Returns the delivery context which raised this delivery event.
     * @return the delivery context
     */
    public DeliveryContext getDeliveryContext() {
        // The cast always holds, because the constructor accepts only a DeliveryContext as the
        // source.
        return (DeliveryContext) getSource();
    }

    /**
     * Returns the notification code associated with this notification 
     * as reported by the device. 
     * The exact mapping is implementation defined.
     * @return the notification code
     */
    public int getCode() {
        return code;
    }
    
    /**
     * Returns the description associated with this notification 
     * delivery event as reported by the device.
     * @return the notification description
     */
    public String getDescription() {
        return description;
    }
    
    
    /**
     * Constant for indicating the Delivery complete notification.
     */
    public static int COMPLETE = 0;
    
    /**
     * Constant for indicating the Delivery failed notification.
     */
    public static int FAILED = 1;
    
    /**
     * Constant for indicating the Delivery confirmation notification.
     */
    public static int CONFIRMED = 2;
    
    /**
     * Constant for indicating the removal of a resource from 
     * a device notification.
     */
    public static int DELETED = 3;
    
    /**
     * Constant for indicating an invalid fulfillment id notification.
     */
    public static int INVALID_FULFILLMENT_ID = 4;
    
    /**
     * Constant for indicating an unknown delivery event notification.
     */
    public static int OTHER = 5;
    
}
