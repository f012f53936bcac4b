package y3;

/** Stand-in for the push messaging service's fetch result: a() is the token. */
public final class h_2 {
    private final String token;

    h_2(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
