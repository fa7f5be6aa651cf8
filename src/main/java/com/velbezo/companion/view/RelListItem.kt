/*
 * Draws one reorderable row of the elder's relation list and opens that relation's settings on
 * click. A click packs the relation's id, nickname and admin flag, plus the elder's id, into
 * RelSettingParams. It encodes them as JSON, URI-encodes the result and appends it to the
 * RelSetting route as one path segment.
 */
package com.velbezo.companion.view

import android.net.Uri

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.velbezo.companion.navigation.RelSettingParams
import com.velbezo.companion.navigation.Screen
import com.velbezo.network.model.Elder
import com.velbezo.network.model.ElderRel

import kotlinx.serialization.json.Json

import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

class RelListItem(
    private val items: List<*>,
    private val reorderableLazyListState: ReorderableLazyListState,
    private val elder: Elder,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Because items is typed List<*>, each entry must be an ElderRel or this cast throws
        // ClassCastException.
        val item = items[index] as ElderRel
        // Keyed by relUserId, the same value elderRelKey returns for a relation.
        scope.ReorderableItem(reorderableLazyListState, key = item.relUserId) { _ ->
            CardItem(
                isSort = true,
                scope = this,
                label = item.relNickName,
                isAdmin = item.isAdmin,
                onClick = {
                    val param = RelSettingParams(
                        relUserId = item.relUserId,
                        relNickName = item.relNickName,
                        elderUserId = elder.elderUserId,
                        isAdmin = item.isAdmin,
                    )
                    val encodedParam = Uri.encode(
                        Json.encodeToString(RelSettingParams.serializer(), param)
                    )
                    navController.navigate(Screen.RelSetting.route + "/" + encodedParam)
                },
            )
        }
    }
}

/**
 * The row of rels[index] in RelList, drawn by RelListItem.
 */
@Composable
internal fun LazyItemScope.elderRelItem(
    index: Int,
    rels: List<ElderRel>,
    state: ReorderableLazyListState,
    elder: Elder,
    navController: NavHostController,
) = RelListItem(rels, state, elder, navController)(this, index)
