package j1;

/**
 * Stand-in for the font request callback that the font loader hands its results to.
 */
public abstract class a_2 {
}
