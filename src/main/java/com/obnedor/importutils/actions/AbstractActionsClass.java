/*
 * Base class for the Actions tab panels of the import mapper: it holds the owning mapper and a
 * field-choice Validation that subclasses attach to their inputs. setImportProfile is final: it
 * always refills that validation from the profile's labels first, then hands off to
 * setImportProfileImpl, which subclasses override for extra work. getDeveloperHelp prefixes each
 * subclass's getDeveloperHelpDetails text with a common header.
 */
package com.obnedor.importutils.actions;

import com.obnedor.EDynArray;
import com.obnedor.files.ImportMap;
import com.obnedor.files.ImportProfile;
import com.obnedor.importutils.ImportMapper;
import com.obnedor.importutils.ImportPanelSwitchable;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class AbstractActionsClass extends JPanel implements ImportPanelSwitchable, InputChangeListener {

    protected ImportMapper mapper;
    /**
     * Created empty here; because subclasses bind this same object to their inputs, refilling it
     * in setImportProfile changes their choices in place.
     */
    protected Validation fieldValidation;

    public AbstractActionsClass(ImportMapper owner) {
        mapper = owner;
        setLayout( new BorderLayout() );
        fieldValidation = new Validation("", "");
    }

        /**
         * getDeveloperHelpDetails: called automatically from getDeveloperHelp
         *
         * @return String help text
         */
    protected abstract String getDeveloperHelpDetails();

    /**
         * getDeveloperHelp: describes the contents of the ACTIONS array.
         * A common header is pre-pended, then the subclass abstract
         * getDeveloperHelpDetails function is called.
         *
         * @return String help text
         */
    public String getDeveloperHelp(){
            // The header's final character separates it from the subclass text, which uses the
            // same character between its own lines.
            String s = "ACTIONS array contains the following information:\u00FE";
            return s + getDeveloperHelpDetails();
        }

    @Override
    public final void setImportProfile(ImportProfile ip, ImportMap im) {
        // Same label collection as in NotificationsPanel: every value in the label field's first
        // position is appended, and the list is prefixed with "D:".
        int labelCnt = ip.getField( ImportProfile.FIELD_LABEL ).dcount( 1 );
        String labels;
        EDynArray labs = new EDynArray();

        for( int j = 1; j <= labelCnt; j++ ) {
            labels = ip.getField( ImportProfile.FIELD_LABEL ).toString( 1, j );
            labs.append( 1, labels );
        }
        fieldValidation.setValidationString( "D:" + labs.toString() );

        // Runs after the refill, so subclasses already see the new field choices.
        setImportProfileImpl(ip, im);
    }

    protected void setImportProfileImpl(@SuppressWarnings("unused")ImportProfile ip, @SuppressWarnings("unused")ImportMap im) {
        // Nothing by default
    }
}
