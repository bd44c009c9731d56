package com.obnedor.perftest;

import com.obnedor.client.webservicelocator.WebServiceLocator;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;

/**
 * A class to encapsulate the reporting functionality based on
 * Web Services.
 */
public class StatisticsReporter {
    private static final String NAMESPACE = "http://www.obnedor.com/perftest/agent";

    private static final String WSDL_URI = "perftest/agent/TestService";

    private static final String SERVICE_NAME = "TestService";

    private static final QName SERVICE_PORT = new QName(NAMESPACE, "TestServiceBeanPort");

    private static final String TEST_START_METHOD = "registerTest";

    private static final String TEST_ENDED_METHOD = "finishTest";

    private static final String GET_TEST_ID_METHOD = "getTestId";

    private static final String ADD_RESULTS_METHOD = "addResults";

    private Service reportingService;

    private String endpointUrl;

    private String agentId;

    private String testId;

    /**
     * The constructor for this object.
     *
     * @param serverName the host name of the server running the report service
     * @param serverPort the port of the container running the report service
     * @param agentId a unique identifier for this agent instance
     * @param testId a test identifier for the test being run
     */
    public StatisticsReporter(String serverName, int serverPort, String agentId, String testId)
            throws MalformedURLException {
        String contextPath = WSDL_URI + "?wsdl";
        // The WSDL is fetched from the same path with "?wsdl" appended; the endpoint below uses
        // the bare path.
        URL wsdlUrl = new URL(WebServiceLocator.createUrlString("http://", serverName, serverPort, contextPath));

        // Calls go to this address rather than whatever the WSDL advertises, because
        // callServiceMethod puts it in each request context.
        this.endpointUrl = WebServiceLocator.createUrlString("http://", serverName, serverPort, WSDL_URI).toString();

        this.reportingService = Service.create(wsdlUrl, new QName(NAMESPACE, SERVICE_NAME));

        this.agentId = agentId;
        this.testId = testId;
    }

    /**
     * returns this class'es test identifier
     */
    public String getTestId() {
        return testId;
    }

    /**
     * returns this class'es agent identifier
     */
    public String getAgentId() {
        return agentId;
    }

    /**
     * Report the start of a test.
     * @throws java.rmi.RemoteException if there is a problem notifying the server
     * that the test has started
     */
    public void sendTestStarted() throws SOAPException, RemoteException {
        // register the test
        String response = callServiceMethod(TEST_START_METHOD, agentId, testId);
        // The server signals failure inside a normal reply whose text starts with "Error". If the
        // reply has no return element, callServiceMethod yields null and this line throws a
        // NullPointerException.
        if (response.startsWith("Error")) {
            throw new RemoteException("Error registering service: " + response);
        }
    }

    /**
     * Report the end of a test.
     * @throws java.rmi.RemoteException if there is a problem notifying the server
     * that the test has ended
     */
    public void sendTestEnded(String resultValue) throws SOAPException, RemoteException {
        //register the end of the test
        callServiceMethod(TEST_ENDED_METHOD, agentId, testId, resultValue);
    }

    /**
     * Sends the given result to the recording service.
     *
     * @param resultValue the result of the particular test
     * @throws java.rmi.RemoteException if there is a problem notifying the server
     * with this result
     */
    public void sendResults(String resultValue) throws SOAPException, RemoteException {
        //register the results of some test
        callServiceMethod(ADD_RESULTS_METHOD, resultValue);
    }

    /**
     * Get the desired test identifier from the server
     *
     * @return the ID of the test to run
     */
    public String queryTestId() throws SOAPException, RemoteException {
        // Null when the reply carries no getTestIdResponse element or that element has no
        // children.
        return callServiceMethod(GET_TEST_ID_METHOD);
    }

    /**
     * Calls a given method on the report Web Service.  This method will pass along
     * the arguments given and use the specific Web Service endpoint.  The result of
     * the operation will be returned as a String.  If there was no result returned,
     * then this method will return null.
     */
    private String callServiceMethod(String methodName, String... args) throws SOAPException {
        // A new dispatch is created on every call, so each request carries its own request
        // context.
        Dispatch<SOAPMessage> call = reportingService.createDispatch(SERVICE_PORT, SOAPMessage.class,
            Service.Mode.MESSAGE);

        // Standard JAX-WS key that overrides the endpoint address taken from the WSDL.
        call.getRequestContext().put("javax.xml.ws.service.endpoint.address", endpointUrl);

        String textValue = null;

        SOAPMessage request = createMessage(methodName, args);
        SOAPMessage response = call.invoke(request);

        SOAPBody body = response.getSOAPBody();
        // The reply wrapper is expected as "<methodName>Response" in the same namespace, e.g.
        // "registerTestResponse".
        Iterator childNodes = body.getChildElements(new QName(NAMESPACE, methodName + "Response"));

        if (childNodes.hasNext()) {
            SOAPElement method = (SOAPElement) childNodes.next();
            Iterator returnNodes = method.getChildElements();

            // Only the first child is read; any further return values are ignored.
            if (returnNodes.hasNext()) {
                SOAPElement value = (SOAPElement) returnNodes.next();
                textValue = value.getTextContent();
            }
        }

        // The toString call is a no-op on a String; the result is the text content or null.
        return (textValue == null ? null : textValue.toString());
    }

    /**
     * Creates a SOAP message from the given method call and arguments.  This method
     * will create a message wireable by a Web Services infrastructure.
     *
     * @param methodName the name of the method to invoke
     * @param args the arguments to pass to the method
     * @return a SOAP message that can be sent to Web Services
     */
    private SOAPMessage createMessage(String methodName, String... args) throws SOAPException {
        MessageFactory factory = MessageFactory.newInstance();
        SOAPMessage message = factory.createMessage();
        SOAPBody body = message.getSOAPBody();

        // The request wrapper element is named after the operation and bound to NAMESPACE with
        // prefix "ns1".
        SOAPElement method = body.addChildElement(methodName, "ns1", NAMESPACE);

        int ct = args.length;
        // Arguments become positional elements arg0, arg1, ...; e.g. registerTest carries
        // arg0=agentId, arg1=testId. The server matches them by this order.
        for (int i = 0; i < ct; i++) {
            SOAPElement value = method.addChildElement("arg" + i);
            value.addTextNode(args[i]);
        }

        // Commits the body edits so the message is complete before it is sent.
        message.saveChanges();

        return message;
    }
}
