/*
 * Builds the exchange protocol object for a radio model from either its short id or its localized
 * long name. A static table pairs each short id with a protocol class. The class initializer turns
 * that table into two maps: short id to long name, read from the resource bundle, and long name to
 * class. A lookup by id therefore goes through the first map to reach the second.
 * getExchangeProtocolForRadio then calls the class's public constructor that takes an
 * ExchangeProtocol.Listener.
 */
package callanex.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import callanex.Language;
import callanex.core.proto.ZT_V68.ExchangeProtocolZT_V68;
import callanex.core.proto.a23new.ExchangeProtocolArgut23New;
import callanex.core.proto.a23newVHF.ExchangeProtocolArgut23NewVHF;
import callanex.core.proto.a44.ExchangeProtocolArgutA44;
import callanex.core.proto.a53.ExchangeProtocolArgut53;
import callanex.core.proto.dr25.ExchangeProtocolArgutDR25;
import callanex.core.proto.dr25.dmr.ExchangeProtocolArgutDR25DMR;
import callanex.core.proto.f25x.ExchangeProtocolRadioKupol;
import callanex.core.proto.xw679.ExchangeProtocolArgut24New;

public class ExchangeProtocolFactory {

    /**
     * Short radio id together with its exchange protocol class
     */
    private static class RadioType {
        final String id;
        final Class proto;

        public RadioType(String id, Class proto) {
            this.id = id;
            this.proto = proto;
        }
    }

    /**
     * Map that contains pairs of "shortName->longName" of supported radios,
     * use with care
     */
    protected final static Map<String, String> availableRadios = new HashMap<String, String>();
    /**
     * Keyed by the localized long name, not the id; if two ids had the same long name, the later
     * entry in radios would replace the earlier one.
     */
    protected final static Map<String, Class> availableProtocols = new HashMap<String, Class>();
    private final static ResourceBundle strings = Language.getResourceBundle();
    /**
     * Several ids may share one class, as F25H and F24K both do.
     */
    private final static RadioType[] radios = {
            new RadioType("F25H", ExchangeProtocolRadioKupol.class),
            new RadioType("F24K", ExchangeProtocolRadioKupol.class),
            new RadioType("A24N", ExchangeProtocolArgut24New.class),
            new RadioType("A23N", ExchangeProtocolArgut23New.class),
            new RadioType("A23NV", ExchangeProtocolArgut23NewVHF.class),
            new RadioType("A53", ExchangeProtocolArgut53.class),
            new RadioType("A44", ExchangeProtocolArgutA44.class),
            new RadioType("G44", ExchangeProtocolZT_V68.class),
            new RadioType("DR25", ExchangeProtocolArgutDR25.class),
            new RadioType("DR25-DMR", ExchangeProtocolArgutDR25DMR.class)
    };

    static {
        for ( RadioType r : radios) {
            // Each id must exist in the resource bundle; a missing key makes getString throw and
            // the class fails to initialize.
            availableRadios.put(r.id, strings.getString(r.id));
            availableProtocols.put(strings.getString(r.id), r.proto);
        }
    }

    /**
     * Get the supported radios as a map of short name to long name
     */
    public Map<String, String> getAvailableRadios() {
        return Collections.unmodifiableMap(availableRadios);
    }

    /**
     * Get concrete Exchange Protocol Impl for certain Radio by Name
     * can be short or long name
     */
    public ExchangeProtocol getExchangeProtocolForRadio(String id_or_name, ExchangeProtocol.Listener listener) {
        // An id such as "A44" resolves to its long name; any other string is taken as a long name
        // as it stands.
        String name = availableRadios.get(id_or_name);
        if (name == null) {
            name = id_or_name;
        }
        Class protocolClass = availableProtocols.get(name);
        try {
            // Each protocol class must have a public constructor with a single
            // ExchangeProtocol.Listener parameter.
            Constructor constructor = protocolClass.getConstructor(new Class[]{ExchangeProtocol.Listener.class});
            return (ExchangeProtocol) constructor.newInstance(listener);
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(ExchangeProtocolFactory.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(ExchangeProtocolFactory.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(ExchangeProtocolFactory.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(ExchangeProtocolFactory.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(ExchangeProtocolFactory.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(ExchangeProtocolFactory.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only when reflection fails; the error has been logged at SEVERE and the caller
        // gets null.
        return null;
    }
}
