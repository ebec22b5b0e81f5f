/*
 * Launches MainActivity through createAndroidComposeRule, checks that the first screen shows the
 * login title, and prints every text on that screen.
 */
package com.evrevel.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    init { TestServer.server }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Also the README's start command: prints the texts that the first screen shows. */
    @Test
    fun startsOnLogin() {
        compose.onNodeWithText("התחברות").assertExists()
        // The unmerged tree keeps texts inside merged nodes as separate entries, and flatMap is
        // needed because each node's Text property is a list.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("First screen: " + texts.joinToString(" | "))
    }
}
