// Stand-in for the Kotlin standard library: the list a list builder fills.
package z2;

import java.util.ArrayList;

public final class c_2 extends ArrayList<Object> {
}
