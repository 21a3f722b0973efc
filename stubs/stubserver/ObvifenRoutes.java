package stubserver;

/** Routes of the stand-in server (see StubServer). */
class ObvifenRoutes {

    static void register(StubServer server) {
    }
}
