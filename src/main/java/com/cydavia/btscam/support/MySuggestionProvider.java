/*
 * Recent-search suggestions provider that stores past queries under this authority, which must
 * match the provider's manifest entry.
 */
package com.cydavia.btscam.support;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    public MySuggestionProvider(){
        setupSuggestions("com.cydavia.btscam.MySuggestionProvider", DATABASE_MODE_QUERIES);
    }

}
