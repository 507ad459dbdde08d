/*
 * Exercises how station parameter classes parse text through setValue, getValue, toString and
 * textOf, along with the per-class ID counter. Bad input goes through refused, which requires an
 * IllegalArgumentException and an unchanged toString, so a rejected value must not leave a
 * parameter half set.
 */
package callanex.core.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import callanex.core.StationParameter;

public class StationParameterRulesTest {

    /**
     * The helper also requires commentItPlease to give different results for the parameter and for
     * the exception it threw.
     */
    private static void refused(StationParameter p, String value) {
        String before = p.toString();
        try {
            p.setValue(value);
            fail(value + " taken by " + p.getClass().getSimpleName());
        } catch (IllegalArgumentException ex) {
            assertEquals(before, p.toString());
            assertNotEquals(p.commentItPlease(p), p.commentItPlease(ex));
        }
    }

    @Test
    public void choicesTakeTheirTextOrIndex() {
        ChannelBWStationParameter bw = new ChannelBWStationParameter();
        // Both the index text and the label select a choice: "1" gives TRUE and the other label
        // gives FALSE, while "2" and an unknown label are refused.
        bw.setValue("1");
        assertEquals(Boolean.TRUE, bw.getValue());
        assertEquals("Узкая", bw.toString());
        bw.setValue("Широкая");
        assertEquals(Boolean.FALSE, bw.getValue());
        refused(bw, "2");
        refused(bw, "Средняя");

        TxToneStationParameter tone = new TxToneStationParameter();
        // Index 13 and the text 100.0 name the same tone, and getToneIdx gives 0 for unknown text
        // instead of throwing; the DR1000 receive tone stores the index.
        tone.setValue("13");
        assertEquals("100.0", tone.getValue());
        assertEquals(13, TxToneStationParameter.getToneIdx("100.0"));
        assertEquals(0, TxToneStationParameter.getToneIdx("no such tone"));
        RxToneDR1000StationParameter dr = new RxToneDR1000StationParameter();
        dr.setValue("100.0");
        assertEquals(13, dr.getValue());
    }

    @Test
    public void frequenciesTakeMHzTextOrHzInTheirBandAndStep() {
        VHFRxFrequencyF140T175StationParameter f = new VHFRxFrequencyF140T175StationParameter();
        f.setValue("146.025");
        assertEquals(146025000, f.getValue());
        // A plain integer is read as Hz and shown as MHz with three decimals, and a comma also
        // works as the separator, so 146,00625 gives 146006250.
        f.setValue("174500000");
        assertEquals("174.500", f.toString());
        f.setValue("146,00625");
        assertEquals(146006250, f.getValue());
        refused(f, "14б.025");
        refused(f, "");
        refused(f, "176");
        // 146.0001 is off this class's step, but the band-less class below takes it as 146000100
        // Hz.
        refused(f, "146.0001");
        VHFRxFrequencyStationParameter any = new VHFRxFrequencyStationParameter();
        any.setValue("146.0001");
        assertEquals(146000100, any.getValue());
        refused(any, "174.5");
    }

    @Test
    public void numbersTextsAndDurationsKeepTheirRanges() {
        ChannelSQLLevelStationParameter sql = new ChannelSQLLevelStationParameter();
        // Spaces are trimmed; 9 passes, while 10 and non-digits are refused.
        sql.setValue(" 9");
        assertEquals(9, sql.getValue());
        refused(sql, "10");
        refused(sql, "x");

        KeyToneDurationStationParameter d = new KeyToneDurationStationParameter();
        // Milliseconds or seconds with a unit are both accepted; 1500 is taken, but 1050 is
        // refused.
        d.setValue("1500");
        assertEquals("1.5 с", d.toString());
        d.setValue("2 с");
        assertEquals(2000, d.getValue());
        refused(d, "1050");

        ChannelNameStationParameter name = new ChannelNameStationParameter();
        name.setValue("");
        refused(name, "123456789");
        IpAddrDR1000StationParameter ip = new IpAddrDR1000StationParameter();
        ip.setValue("192.0.2.10");
        refused(ip, "192.0.2.256");
        refused(new UserNameDR1000StationParameter(), "a b");

        RoIPSiteSettingsDR1000StationParameter node = new RoIPSiteSettingsDR1000StationParameter();
        // The part after the space is the mode, which toString leaves out and textOf joins back
        // on; a later value without a mode keeps mode 2.
        node.setValue("127.0.0.1:5000 2");
        assertEquals("127.0.0.1:5000", node.toString());
        assertEquals(Integer.valueOf(2), node.getMode());
        node.setValue("localhost:6000");
        assertEquals("localhost:6000 2", AbstractStationParameter.textOf(node));
        refused(node, "localhost:70000");
        refused(node, "localhost:6000 9");
    }

    @Test
    public void idsCountPerClassUntilReset() {
        // The two classes count separately, each starting at 1. The second ChannelNum keeps 2, its
        // ID, as its value despite setValue("7"), and reset restarts both counts.
        ChannelStationParametersIDReset.reset();
        assertEquals(1, new ChannelNumStationParameter().getID());
        assertEquals(1, new ChannelOnStationParameter().getID());
        ChannelNumStationParameter second = new ChannelNumStationParameter();
        assertEquals(2, second.getID());
        second.setValue("7");
        assertEquals(2, second.getValue());
        ChannelStationParametersIDReset.reset();
        assertEquals(1, new ChannelNumStationParameter().getID());
    }
}
