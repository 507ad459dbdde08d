package callanex.core.proto.a44;

import callanex.core.NULLExchangeProtocol;

/**
 * Radio A44: no protocol of it exists, so it is never ready (no reading or writing) and its
 * configuration has no panels.
 */
public class ExchangeProtocolArgutA44 extends NULLExchangeProtocol {

    public ExchangeProtocolArgutA44(Listener l) {
        super("A44", "/callanex/core/proto/a44/a44.png");
    }
}
