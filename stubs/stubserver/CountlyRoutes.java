package stubserver;

/** Routes of the stand-in server (see StubServer). */
class CountlyRoutes {

    static void register(StubServer server) {
    }
}
