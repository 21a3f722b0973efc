package stubserver;

/** Routes of the stand-in server (see StubServer). */
class BranotiaRoutes {

    static void register(StubServer server) {
    }
}
