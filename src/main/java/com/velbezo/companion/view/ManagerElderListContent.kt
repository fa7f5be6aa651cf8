/*
 * Lays out the elder list as a full-size lazy column, using the caller's scroll state and
 * swipe-refresh UI state. A null or empty list produces one slot for the add-elder prompt.
 * Otherwise each elder gets a row, followed by a bottom item.
 */
package com.velbezo.companion.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.velbezo.companion.viewModel.ManagerElderListSwipeRefreshState

@Composable
fun ManagerElderListContent(
    scrollState: LazyListState,
    mainUiState: State<ManagerElderListSwipeRefreshState>
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = scrollState,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (mainUiState.value.data.isNullOrEmpty()) {
            item {
                // While loading, this slot stays empty instead of showing the add prompt.
                if (mainUiState.value.isLoading.not()) {
                    ManagerAddElderCom()
                }
            }
        } else {
            mainUiState.value.data?.let { data ->
                itemsIndexed(data) { _, elder ->
                    ManagerElderItem(elder = elder)
                }
            }
            item { EldersBottomComp() }
        }
    }
}
