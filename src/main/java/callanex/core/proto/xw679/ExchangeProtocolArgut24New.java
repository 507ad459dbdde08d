package callanex.core.proto.xw679;

import callanex.core.NULLExchangeProtocol;

/**
 * Radio A24N: no protocol of it exists, so it is never ready (no reading or writing) and its
 * configuration has no panels.
 */
public class ExchangeProtocolArgut24New extends NULLExchangeProtocol {

    public ExchangeProtocolArgut24New(Listener l) {
        super("A24N", "/callanex/core/proto/xw679/a24n.png");
    }
}
