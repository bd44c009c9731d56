/**
 * Client of the SQL Server Reporting Services web service (ReportService2010.asmx): the service
 * interface and the data types the client reads. Elements are qualified in the service's
 * namespace.
 */
@XmlSchema(namespace = "http://schemas.microsoft.com/sqlserver/reporting/2010/03/01/ReportServer",
	elementFormDefault = XmlNsForm.QUALIFIED)
package com.obnedor.application.sqlserver.reporting;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
