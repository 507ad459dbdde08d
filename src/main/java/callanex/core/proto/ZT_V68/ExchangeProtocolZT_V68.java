package callanex.core.proto.ZT_V68;

import callanex.core.NULLExchangeProtocol;

/**
 * Radio G44: no protocol of it exists, so it is never ready (no reading or writing) and its
 * configuration has no panels.
 */
public class ExchangeProtocolZT_V68 extends NULLExchangeProtocol {

    public ExchangeProtocolZT_V68(Listener l) {
        super("G44", "/callanex/core/proto/ZT_V68/g44.png");
    }
}
