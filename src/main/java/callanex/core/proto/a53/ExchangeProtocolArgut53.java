package callanex.core.proto.a53;

import callanex.core.NULLExchangeProtocol;

/**
 * Radio A53: no protocol of it exists, so it is never ready (no reading or writing) and its
 * configuration has no panels.
 */
public class ExchangeProtocolArgut53 extends NULLExchangeProtocol {

    public ExchangeProtocolArgut53(Listener l) {
        super("A53", "/callanex/core/proto/a53/a53.png");
    }
}
