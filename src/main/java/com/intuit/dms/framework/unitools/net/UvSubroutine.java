package com.intuit.dms.framework.unitools.net;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * One host subroutine call in a batch: the subroutine's name and its arguments, always exactly as
 * many as the subroutine takes (missing ones are sent empty). The usage id lets the caller find
 * this call's answer in the batch's results, which come back in the order of the calls. Travels to
 * the host in a {@link HostCallData}; the listener stays on the client.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class UvSubroutine {

    private String name;

    private String[] parameters;

    private String usageId;

    @XmlTransient
    private UvSubroutineListener listener;

    /**
     * For the XML binding.
     */
    public UvSubroutine() {
    }

    /**
     * @param name  the host subroutine.
     * @param nArgs the number of arguments it takes.
     * @param args  the first arguments; those not given, and null ones, are sent as "".
     */
    public UvSubroutine(String name, int nArgs, String[] args) {
        this.name = name;
        this.parameters = new String[nArgs];
        for (int i = 0; i < nArgs; i++) {
            String arg = (args != null && i < args.length) ? args[i] : null;
            this.parameters[i] = (arg == null) ? "" : arg;
        }
    }

    public String getName() {
        return name;
    }

    /**
     * @return the arguments sent (the spelling is the one callers use).
     */
    public String[] getParamaters() {
        return parameters;
    }

    public String getUsageId() {
        return usageId;
    }

    public void setUsageId(String usageId) {
        this.usageId = usageId;
    }

    /**
     * Installs the listener that answers the host's requests during this call.
     */
    public void installUvSubroutineListener(UvSubroutineListener listener) {
        this.listener = listener;
    }
}
