package callanex.core.proto.dr25;

import callanex.core.NULLExchangeProtocol;

/**
 * Radio DR25: no protocol of it exists, so it is never ready (no reading or writing) and its
 * configuration has no panels.
 */
public class ExchangeProtocolArgutDR25 extends NULLExchangeProtocol {

    public ExchangeProtocolArgutDR25(Listener l) {
        super("DR25", "/callanex/core/proto/dr25/dr25.png");
    }
}
