package stub.server;

/**
 * The platform SDK's protocol ({@code ?ct=…&ac=…&p=…&ts=…}): routes each call to the handler of
 * its part. Login, register, init, codes and logs are answered here; the account centre by
 * {@link AccountApi}; charges, orders and anti-addiction by {@link PayApi}.
 */
final class PlatformApi {

    private PlatformApi() {
    }

    static Reply handle(Request req) {
        String ct = req.query.get("ct");
        String ac = req.query.get("ac");
        if (AccountApi.handles(ct, ac)) {
            return AccountApi.handle(req);
        }
        if (PayApi.handles(ct, ac)) {
            return PayApi.handle(req);
        }
        return Reply.json(CommonApi.answer(1, "未知接口: ct=" + ct + "&ac=" + ac, null), "code 1");
    }
}
