// Stand-in for the host's ComponentContents: only what the stand-in needs.
package net.minecraft.network.chat;

public interface ComponentContents {

    /** Appends this content's plain text. */
    void visit(StringBuilder out);
}
