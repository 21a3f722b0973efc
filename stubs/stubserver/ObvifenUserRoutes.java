package stubserver;

/** Routes of the stand-in server (see StubServer). */
class ObvifenUserRoutes {

    static void register(StubServer server) {
    }
}
