package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.AntiPersonnelMineEntity

/** Counts the mines the renderer has drawn. */
object MinefieldClientScene {
    var renderedMines = 0L
        private set

    fun renderedMine(entity: AntiPersonnelMineEntity) { ++renderedMines }
}
