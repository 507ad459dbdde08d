package callanex.core.proto.a23newVHF;

import callanex.core.NULLExchangeProtocol;

/**
 * Radio A23NV: no protocol of it exists, so it is never ready (no reading or writing) and its
 * configuration has no panels.
 */
public class ExchangeProtocolArgut23NewVHF extends NULLExchangeProtocol {

    public ExchangeProtocolArgut23NewVHF(Listener l) {
        super("A23NV", "/callanex/core/proto/a23newVHF/a23nv.png");
    }
}
