/*
 * Shows the elders in a full-size, top-aligned, centred lazy column, or a single guide item when
 * there are none. Both values are read from Compose state, so the list rebuilds when either one
 * changes.
 */
package com.velbezo.companion.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.velbezo.companion.viewModel.ElderListSwipeRefreshState
import com.velbezo.network.model.Elder

@Composable
internal fun ElderListContent(
    scrollState: LazyListState,
    elders: State<List<Elder>?>,
    mainUiState: State<ElderListSwipeRefreshState>,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = scrollState,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val eldersList = elders.value
        // A null list and an empty list are handled the same way, so a list that has not been
        // fetched yet also takes the guide branch.
        if (eldersList.isNullOrEmpty()) {
            // Show the guide once loading has finished and there are no elders
            item {
                // While loading, the item stays blank, so the guide does not flash during a fetch.
                if (!mainUiState.value.isLoading) {
                    Guide()
                }
            }
        } else {
            // Items are built by index over the snapshot taken above, so every row reads the same
            // list.
            items(
                eldersList.size,
                itemContent = { index ->
                    ElderItem(elder = eldersList[index])
                })
        }
    }
}
