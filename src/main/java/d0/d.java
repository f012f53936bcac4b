/*
 * Comparator whose field a, set in the constructor, picks one of seven comparisons; the static
 * instances b through h cover kinds 0 to 6, and kind 6 takes the default branch. It compares byte
 * arrays, s1.a_2 values (one kind guarded by v1.a_2), w1.a_2 entries by their Long field c,
 * a0_2.c_2 keys by a(), and files by a name prefix or by the whole name in reverse order.
 */
package d0;

import i3.a0_2;

import java.io.File;
import java.util.Comparator;

public final class d implements Comparator {
    public static final d b = new d(0);
    public static final d c = new d(1);
    public static final d d = new d(2);
    public static final d e = new d(3);
    public static final d f = new d(4);
    public static final d g = new d(5);
    public static final d h = new d(6);
    public final int a;

    public d(int kind) {
        this.a = kind;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.a) {
            case 0:
                // Shorter arrays first, then by the first differing byte.
                byte[] bytes = (byte[]) obj;
                byte[] second = (byte[]) obj2;
                int i = 0;
                if (bytes.length != second.length) {
                    // Example: lengths 2 and 3 give -1 without looking at the contents;
                    // equal-length {1,5} and {1,3} give 5-3 = 2, using signed byte values.
                    return bytes.length - second.length;
                }
                while (i < bytes.length) {
                    if (bytes[i] != second[i]) {
                        return bytes[i] - second[i];
                    }
                    i++;
                }
                return 0;
            case 1:
                s1.a_2 first = (s1.a_2) obj;
                s1.a_2 other = (s1.a_2) obj2;
                int result = 0;
                // The pair is compared only when v1.a_2.b(t1.c_2.class) is false; otherwise, or
                // when b throws and the throwable goes to v1.a_2.a, the result is 0.
                if (!v1.a_2.b(t1.c_2.class)) {
                    try {
                        result = first.b(other);
                    } catch (Throwable th) {
                        v1.a_2.a(th, t1.c_2.class);
                    }
                }
                return result;
            case 2:
                s1.a_2 left = (s1.a_2) obj;
                s1.a_2 right = (s1.a_2) obj2;
                return left.b(right);
            case 3:
                // Later values first; entries without a value sort as larger.
                w1.a_2 firstEntry = (w1.a_2) obj;
                w1.a_2 secondEntry = (w1.a_2) obj2;
                // Trace: c values 5 and 3 give -1, so 5 sorts first; a null c on the first entry
                // gives -1, and a null c only on the second entry gives 1.
                Long firstValue = firstEntry.c;
                if (firstValue != null) {
                    long firstLong = firstValue;
                    Long secondValue = secondEntry.c;
                    if (secondValue != null) {
                        long secondLong = secondValue;
                        if (secondLong < firstLong) {
                            return -1;
                        }
                        if (secondLong == firstLong) {
                            return 0;
                        }
                    }
                    return 1;
                }
                return -1;
            case 4:
                a0_2.c_2 cacheKey = (a0_2.c_2) obj;
                a0_2.c_2 anotherCacheKey = (a0_2.c_2) obj2;
                return cacheKey.a().compareTo(anotherCacheKey.a());
            case 5:
                File firstFile = (File) obj;
                File secondFile = (File) obj2;
                String name = firstFile.getName();
                // Only the first l3.a_2.e characters of each name are compared, so names that
                // share that prefix compare as equal.
                int prefixLength = l3.a_2.e;
                return name.substring(0, prefixLength).compareTo(secondFile.getName().substring(0, prefixLength));
            default:
                File firstFile2 = (File) obj;
                File secondFile2 = (File) obj2;
                // The arguments are swapped, which gives descending name order: "b" sorts before
                // "a".
                return secondFile2.getName().compareTo(firstFile2.getName());
        }
    }
}
