// Stand-in for the keyboard listener of an immersion status-bar library that the code was built
// against under a minified name (not served). Told when the soft keyboard opens or closes.
package h.o.a

interface h_2 {
    fun a(open: Boolean, barHeight: Int)
}
