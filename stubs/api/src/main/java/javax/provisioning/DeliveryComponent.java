package javax.provisioning;

import javax.servlet.ServletException;

/**
 * Methods to configure a delivery component and enables it to handle URLs 
 * for the contents of a deliverable before they are used in the delivery 
 * descriptor file for the deliverable.
 *
 */

public abstract class DeliveryComponent {
    
    /**
     * Allows a component to process a descriptor file prior to its 
     * delivery to a device. This method may be used, for example to 
     * handle the presence of OTA provisioning metadata specifying a deliverable
     * to be delivered.
     * The default implementation of this method does nothing.
     * @param deliveryObject the descriptor file to be delivered; typically 
     * this will be parsed to obtain the deliverable URL; for example by reading
     * an OTA-specified property in the case of a JAD file. 
     * @param ft the fulfillment task to which the descriptor file 
     * corresponds.
     * @exception ProvisioningException if unable to process 
     * the deliveryObject
     */
    public void handleDescriptorFile(DescriptorFile deliveryObject, 
            FulfillmentTask ft) throws ProvisioningException {
    }

    /**
     * Allows a component to modify or replace a deliverable object prior 
     * to delivery to a device.
     * The default implementation of this method returns the deliveryObject
     * param, thus ensuring that the deliverable will be delivered as 
     * originally provided.
     * @param deliveryObject the Deliverable object to be delivered, 
     * for example by parsing the transaction data stored in the FulfillmentTask
     * @param ft the fulfillment task to which the Deliverable 
     * object corresponds.
     * @return a non-null deliverable to be delivered to the device.
     * @exception ProvisioningException if unable to generate or convert 
     * the deliveryObject
     */
    public Deliverable getContentFile(Deliverable deliveryObject, 
            FulfillmentTask ft) throws ProvisioningException {
        // The default passes the argument through unchanged. Overrides must return a non-null
        // Deliverable, which may be a replacement for the argument.
        return deliveryObject;
    }

   
    /**
     * Allows a component to process an event delivered to a device. 
     * This method may be used to remove obsolete resources associated 
     * with a fulfillment task after confirmation or failure.
     * The default implementation of this method does nothing.
     * @param de the DeliveryEvent to be handled (contains the  
     * fulfillment ID and the delivery context)
     * @exception ProvisioningException if it is not possible to process the 
     * delivery event
     */
    public void handleDeliveryEvent(DeliveryEvent de) throws ProvisioningException {}

    /**
     * Initialize the Delivery Component. 
     * A minimal component may not need to implement this method.
     * @param pc the container defining the runtime context in which 
     * the component will be run
     * @exception ServletException if the method could not be initialized
     */
    public void init(ProvisioningContext pc) throws ServletException {}

    /**
     * Destroy the delivery component. The component may wish to release any 
     * resources it is currently holding.
     */
    public void destroy() {}
    
}
