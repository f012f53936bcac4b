/*
 * e_2.a builds it with status 0 and an array that is empty when no rows came back.
 */
package d0;

/**
 * The provider's answer to a font request: a status (0 is ok) and the fonts it offered.
 */
public final class l_2 {
    public final int a;
    public final m_2[] b;

    public l_2(int status, m_2[] fonts) {
        this.a = status;
        this.b = fonts;
    }
}
