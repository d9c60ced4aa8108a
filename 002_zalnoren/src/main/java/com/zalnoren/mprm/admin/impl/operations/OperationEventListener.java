package com.zalnoren.mprm.admin.impl.operations;

import com.zalnoren.mprm.admin.gateways.OperationEvent;
import com.zalnoren.mprm.admin.impl.operations.remote.OperationManagerProxy;
import com.zalnoren.mprm.admin.operations.CommandResultListener;
import com.zalnoren.mprm.admin.operations.Operation;
import com.zalnoren.mprm.admin.operations.OperationListener;
import com.zalnoren.mprm.backend.event.Event;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.radmin.operations.OperationManagerServer;
import com.zalnoren.mprm.data.operations.OperationEventInfo;
import com.zalnoren.mprm.data.operations.OperationResultInfo;

/**
 * Hands the operation manager's events on to an operation listener or a command result listener, of
 * all operations or of one. The listener given for one run of an operation is dropped when the
 * operation finishes. Adapters are equal when they are for the same operation and equal listeners.
 */
public class OperationEventListener implements EventListener {

    private OperationManagerProxy om;
    private String operationId;
    private Object listener;
    private boolean untilFinished;

    /**
     * @param operationId the operation, or null for all
     * @param untilFinished whether the adapter removes itself when the operation finishes
     */
    public OperationEventListener(OperationManagerProxy om, String operationId, Object listener,
            boolean untilFinished) {
        this.om = om;
        this.operationId = operationId;
        this.listener = listener;
        this.untilFinished = untilFinished;
    }

    public void event(Event event) {
        if (event.getEventData() instanceof OperationResultInfo) {
            OperationResultInfo result = (OperationResultInfo) event.getEventData();
            if ((operationId == null || operationId.equals(result.operationId))
                    && listener instanceof CommandResultListener) {
                ((CommandResultListener) listener).addingResult(result.operationId, result.deviceType, result.deviceId,
                        result.resultId, result.status, result.result);
            }
            return;
        }
        final OperationEventInfo info = (OperationEventInfo) event.getEventData();
        if (operationId != null && !operationId.equals(info.operation.id)) {
            return;
        }
        if (listener instanceof OperationListener) {
            ((OperationListener) listener).operationEvent(new com.zalnoren.mprm.admin.operations.OperationEvent() {
                public int getType() {
                    return info.type;
                }

                public Operation getOperation() {
                    return new OperationImpl(om, info.operation);
                }
            });
        }
        if (untilFinished && info.type == OperationEvent.OPERATION_FINISHED) {
            om.removeEventListener(OperationManagerServer.RESULT_EVENT, this);
            om.removeEventListener(OperationManagerServer.OPERATION_EVENT, this);
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof OperationEventListener)) {
            return false;
        }
        OperationEventListener other = (OperationEventListener) obj;
        return (operationId == null ? other.operationId == null : operationId.equals(other.operationId))
                && listener.equals(other.listener);
    }

    public int hashCode() {
        return listener.hashCode();
    }
}
