package stubserver;

/** Routes of the stand-in server (see StubServer). */
class ObvifenPayRoutes {

    static void register(StubServer server) {
    }
}
