// Stand-in for the host's brigadier Suggestions: the suggested texts (the host's holds Suggestion objects).
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {

    public List<String> getList() {
        return list;
    }
}
