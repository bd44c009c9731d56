package com.intuit.dms.framework.unitools.net;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The host's answer to one {@link UvSubroutine}: its arguments as the subroutine left them, by
 * position, and any warning the call raised.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class UvSubroutineResults {

    private String[] parameters;

    private String warningMessage;

    /**
     * For the XML binding.
     */
    public UvSubroutineResults() {
    }

    /**
     * @param parameters     the arguments as the subroutine left them.
     * @param warningMessage the warning the call raised, or null.
     */
    public UvSubroutineResults(String[] parameters, String warningMessage) {
        this.parameters = parameters;
        this.warningMessage = warningMessage;
    }

    /**
     * @return the returned arguments (the spelling is the one callers use).
     */
    public String[] getParamaters() {
        return parameters;
    }

    /**
     * @param index zero-based argument position.
     */
    public String getParameter(int index) {
        return parameters[index];
    }

    public boolean hasWarning() {
        return warningMessage != null && !warningMessage.isEmpty();
    }

    public String getWarningMessage() {
        return warningMessage;
    }
}
