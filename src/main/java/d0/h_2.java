package d0;

public final class h_2 implements f0.a_2<k_2.a_2> {
    public final c_2 a;

    public h_2(c_2 dispatcher) {
        this.a = dispatcher;
    }

    @Override // f0.a_2
    public final void a(k_2.a_2 result) {
        // A null result becomes a failure with code -3, so the dispatcher always gets a result.
        k_2.a_2 resultOrFailure = result == null ? new k_2.a_2(-3) : result;
        this.a.a(resultOrFailure);
    }
}
