package com.evrevel.app

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

// Argument types of the NavHost's routes in MainActivityContent.
internal val GroupIdArg: NavArgumentBuilder.() -> Unit = { type = NavType.IntType }
internal val ShoppingListIdArg: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }
internal val InBudgetGroupArg: NavArgumentBuilder.() -> Unit = { type = NavType.BoolType; defaultValue = false }
internal val CartListIdArg: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }
internal val ShareListIdArg: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }
internal val CompareListIdArg: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }
internal val JoinCodeArg: NavArgumentBuilder.() -> Unit = { type = NavType.StringType; defaultValue = "" }
internal val ProductNameArg: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }
internal val ChainIdArg: NavArgumentBuilder.() -> Unit = { type = NavType.IntType }
