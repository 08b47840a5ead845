/*
 * Two precompiled patterns drive compactLabel: tags matches a [...] or (...) group, and prefix
 * matches a leading one to six characters that end in a bar or colon.
 */
package formatting

private val tags = Regex("""\[[^]]*]|\([^)]*\)""")
private val prefix = Regex("""^[^|:]{1,6}[|:]\s*""")

/**
 * Shortens a label for compact cards: bracketed tags go, the country prefix ("FR | ", "UK: ")
 * too when [dropPrefix], and runs of spaces fold into one.
 */
fun compactLabel(label: String, dropPrefix: Boolean): String {
    // Tags become spaces rather than nothing, so "A[x]B" gives "A B". With dropPrefix, "FR | Movie
    // [HD]" becomes "Movie".
    var text = label.replace(tags, " ")
    // Any label whose first bar or colon falls within its first seven characters loses everything
    // up to it; for example, "Ep 1: Pilot" becomes "Pilot".
    if (dropPrefix) text = text.replace(prefix, "")
    return text.trim().replace(Regex("""\s+"""), " ")
}
