package callanex.core.proto.a23new;

import callanex.core.NULLExchangeProtocol;

/**
 * Radio A23N: no protocol of it exists, so it is never ready (no reading or writing) and its
 * configuration has no panels.
 */
public class ExchangeProtocolArgut23New extends NULLExchangeProtocol {

    public ExchangeProtocolArgut23New(Listener l) {
        super("A23N", "/callanex/core/proto/a23new/a23n.png");
    }
}
