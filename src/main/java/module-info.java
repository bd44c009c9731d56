/**
 * Declares this client module: the platform, UI toolkits and libraries it reads, the packages it
 * exports and those opened for reflection. A transitive requires passes that module on to any
 * module reading this one, so its types may appear in this module's public API.
 */
module eclipse.client.Solar {
    // A non-transitive requires is visible only to this module's code, so consumers needing the
    // same module must declare it themselves.
    requires java.net.http;
    requires java.xml.bind;
    requires java.xml.ws;
    requires java.prefs;
    requires jakarta.resource.api;
    requires jdk.jsobject;
    requires jdk.security.auth;
    requires jdk.management;
    requires jdk.crypto.mscapi;
    requires transitive eclipse.application.EclipseLogonServiceAPI;
    requires transitive eclipse.application.OrdersAPI;
    requires transitive eclipse.application.ReportLauncher;
    requires transitive eclipse.application.SolarSessionManagementAPI;
    requires transitive eclipse.application.SsrsWebServiceParser;
    requires transitive eclipse.application.UniverseCacheAPI;
    requires transitive eclipse.business.OrderEntryAPI;
    requires eclipse.client.NativeLibs;
    requires transitive eclipse.client.TriPosAPI;
    requires transitive eclipse.client.UiFramework;
    requires eclipse.client.WebServiceLocator;
    requires transitive eclipse.framework.DomainObjects;
    requires transitive eclipse.framework.Logging;
    requires transitive eclipse.framework.UniTools;
    requires transitive eclipse.framework.WebServiceUtilities;
    requires transitive eclipse.framework.Utilities;
    requires transitive eclipse.persistence.SolarSessionRegistryAPI;
    requires transitive eclipse.client.Jpos;

    requires transitive java.datatransfer;
    requires transitive java.desktop;
    requires transitive java.management;
    requires transitive java.naming;
    requires transitive java.rmi;
    requires transitive java.sql;
    requires transitive java.xml;
    requires transitive java.xml.soap;
    requires transitive javafx.base;
    requires transitive javafx.controls;
    requires transitive javafx.fxml;
    requires transitive javafx.graphics;
    requires transitive javafx.swing;
    requires transitive javafx.web;
    requires transitive org.controlsfx.controls;

    requires me.friwi.jcefmaven;
    requires me.friwi.jcef.api;
    requires me.friwi.jcefmaven.natives;

    requires com.nimbus.oauth2.oidc.sdk;
    requires com.nimbusds.jose.jwt;
    requires org.apache.cxf.wsdl;
    requires org.apache.logging.log4j.core;
    requires com.google.gson;
    requires com.twelvemonkeys.imageio.jpeg;
    requires org.json;
    requires org.apache.commons.codec;
    requires poi;
    requires poi.ooxml;
    requires poi.ooxml.schemas;
    requires jfreechart;
    requires insights.core;
    requires insights.logging;
    requires java.base;
// Opens
    opens com.obnedor to javafx.graphics;
    opens com.obnedor.queues.fx to javafx.base;
    // An unqualified opens allows reflection from every module at run time, without exporting the
    // package for compile-time use.
    opens com.obnedor.files;
    opens com.obnedor.fx;
    opens com.obnedor.messaging.fx;
    opens com.obnedor.maintenance.orderStatusInquiry.api;
    opens com.obnedor.addon.creditcard.epa.api;
    //Exports
    exports com.obnedor;
    exports com.obnedor.logging;
    exports com.obnedor.fx;
    exports com.obnedor.messaging.fx;
    exports com.obnedor.maintenance.orderStatusInquiry.api;
    // This qualified export gives only the log4j core module access to the logging factory
    // package.
    exports com.obnedor.logging.factory to org.apache.logging.log4j.core;
    exports com.obnedor.laf.ui;
    exports com.obnedor.addon.creditcard.epa.api;
}
