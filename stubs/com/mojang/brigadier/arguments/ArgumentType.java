// Stand-in for the host's ArgumentType: only what the mod uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Has only parse; the host's interface also offers default suggestions and examples.
 */
public interface ArgumentType<T> {

    T parse(StringReader reader) throws CommandSyntaxException;
}
