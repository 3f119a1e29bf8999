package stub.server;

/** Part of the platform SDK's protocol, see {@link PlatformApi}. */
final class PayApi {

    private PayApi() {
    }

    static boolean handles(String ct, String ac) {
        return false;
    }

    static Reply handle(Request req) {
        return Reply.json(CommonApi.answer(1, "未知接口: ct=" + req.query.get("ct"), null), "code 1");
    }
}
