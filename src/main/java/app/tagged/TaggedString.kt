/*
 * Wraps nullable text with an integer kind; toString shows kind 2 as angle-bracketed text, others
 * by default.
 */
package app.tagged

class TaggedString {
    val kind : Int
    var text : String? = null
    constructor(){
        kind = 1
    }
    constructor(text: String?, kind: Int){
        this.kind = kind
        this.text = text
    }
    override fun toString(): String {
        return when(kind){
            2 -> "<$text>"
            else -> super.toString()
        }
    }
}
