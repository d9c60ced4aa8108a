/*
 * Serves as the entry point to the managed tree. It exposes the root GatewayGroup, looks up nodes
 * and gateways by path or id, registers gateways, and creates, lists and runs operations against a
 * path. It also manages named dynamic gateway groups and the gateway, operation and command-result
 * listener registries. Every method except the three listener removals declares
 * ManagementException, so callers must handle it even for plain lookups.
 */
package com.zalnoren.mprm.admin.gateways;

import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Dictionary;
import java.util.Properties;

import org.osgi.service.metatype.ObjectClassDefinition;

public interface Control {

  public GatewayGroup getRoot() throws ManagementException;

  public Node getNode(String path) throws ManagementException;

  public ObjectClassDefinition getNodePropertiesMetaData() throws ManagementException;

  public Gateway getGateway(String gatewayId) throws ManagementException;

  /**
   * This shorter overload takes only capabilities and the locked flag; the longer one below adds
   * registration and node property dictionaries.
   */
  public Gateway registerGateway(String path, Properties capabilities, boolean locked) throws ManagementException;

  public Gateway registerGateway(String path, Properties capabilities, Dictionary properties, Dictionary nodeProperties, boolean locked) throws ManagementException;

  public Enumerator listOperations() throws ManagementException;

  public OperationFilter createOperationFilter(String name) throws ManagementException;

  public Operation getOperation(String operationId) throws ManagementException;

  /**
   * The two overloads take the command either as a class name string or as a Command instance, and
   * both can also throw ArgumentException.
   */
  public Operation createOperation(String name, String commandClass, String applyTo) throws ManagementException, ArgumentException;

  public Operation createOperation(String name, Command command, String applyTo) throws ManagementException, ArgumentException;

  public void addGatewayListener(GatewayListener listener) throws ManagementException;

  public void removeGatewayListener(GatewayListener listener);

  public void addOperationListener(OperationListener listener) throws ManagementException;

  public void removeOperationListener(OperationListener listener);

  /**
   * Runs a command against the node at a path; the second overload adds a CommandResultListener
   * for this call.
   */
  public void executeOperation(String path, Command command, boolean groupPreferred) throws ManagementException;

  public void executeOperation(String path, Command command, boolean groupPreferred, CommandResultListener listener)
      throws ManagementException;

  public DynamicGatewayGroup getDynamicGatewayGroup(String name) throws ManagementException;

  public DynamicGatewayGroup createDynamicGatewayGroup(String name) throws ManagementException;

  public DynamicGatewayGroup[] listDynamicGatewayGroups() throws ManagementException;

  public void removeDynamicGatewayGroup(String name) throws ManagementException;

  public void addCommandResultListener(CommandResultListener listener, String[] actions) throws ManagementException;

  public void removeCommandResultListener(CommandResultListener listener);
}
