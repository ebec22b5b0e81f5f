// A stand-in for the EvreVel app's backend, for tests and local runs: the in-memory state and one
// handler per ApiService call. StubServer holds one lock around handle(), so nothing here locks.
package com.evrevel.stubs

import com.google.gson.JsonParser
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Locale

internal fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.MILLIS)

private fun money(d: Double) = Math.round(d * 100) / 100.0

private val HEBREW_MONTHS =
    listOf("ינואר", "פברואר", "מרץ", "אפריל", "מאי", "יוני", "יולי", "אוגוסט", "ספטמבר", "אוקטובר", "נובמבר", "דצמבר")

internal class User(val id: Int, var name: String, val email: String?, var password: String?, val isGuest: Boolean) {
    var username: String? = null
    val createdAt = now()
    var lastLoginAt = createdAt
}

internal class ShopList(
    val id: String, val name: String, val ownerId: Int, val inviteCode: String, val members: MutableList<Int>,
    val groupId: Int?, val category: String?
) {
    val createdAt = now()
    var updatedAt = createdAt
    var budget: Double? = null
    var resetDay = 1
}

internal class Item(
    val id: String, val listId: String, var name: String, var category: String, var quantity: Double, var unit: String?,
    val addedBy: Int, val addedByName: String, var customPrice: Double?
) {
    var inCart = false
    var checkedBy: String? = null
    val createdAt = now()
    var updatedAt = createdAt
}

/** groupId is kept so that a group's spending outlives the deletion of its old lists. */
internal class Purchase(
    val id: Int, val listId: String, val groupId: Int?, val itemId: String?, val itemName: String,
    val category: String, val price: Double, val chainId: Int?, val userId: Int
) {
    val time = now()
}

internal class Group(val id: Int, var name: String, val ownerId: Int, var budget: Double, var resetDay: Int, val inviteCode: String)

internal class Chain(val id: Int, val name: String, val code: String)

/** prices: chain id -> (days before today, price) points, newest first. */
internal class Product(val name: String, val prices: Map<Int, List<Pair<Int, Double>>>)

private class Route(spec: String, val auth: Boolean, val run: (Req, User?) -> Res) {
    val method = spec.substringBefore(' ')
    val pattern = spec.substringAfter(' ')
}

internal class Backend(private val settings: Map<String, String>, private val log: (String) -> Unit) {
    private val users = linkedMapOf<Int, User>()
    private val tokens = hashMapOf<String, Int>()
    private val resetCodes = hashMapOf<Int, String>()
    private val lists = linkedMapOf<String, ShopList>()
    private val items = linkedMapOf<String, Item>()
    private val purchases = mutableListOf<Purchase>()
    private val groups = linkedMapOf<Int, Group>()
    private var lastId = 0 // one counter for every kind of id, so ids of different kinds never collide
    private val random = SecureRandom()
    private val zone get() = ZoneId.systemDefault()
    private val chains: List<Chain>
    private val products: List<Product>

    init {
        val json = StubServer::class.java.getResourceAsStream("/prices.json")!!.use { it.readBytes().toString(Charsets.UTF_8) }
        val root = JsonParser.parseString(json).asJsonObject
        chains = root.getAsJsonArray("chains").map { it.asJsonObject }.map { Chain(it["id"].asInt, it["name"].asString, it["code"].asString) }
        products = root.getAsJsonArray("products").map { it.asJsonObject }.map { p ->
            Product(p["name"].asString, p.getAsJsonObject("prices").entrySet().associate { (chain, points) ->
                chain.toInt() to points.asJsonArray.map { it.asJsonArray.let { a -> a[0].asInt to a[1].asDouble } }.sortedBy { it.first }
            })
        }
    }

    fun handle(r: Req): Res {
        val route = routes.firstOrNull { r.matches(it.method, it.pattern) }
            ?: fail(404, "לא נמצא: ${r.method} /${r.segs.joinToString("/")}")
        return route.run(r, if (route.auth) authenticate(r) else null)
    }

    private fun open(spec: String, run: (Req) -> Res) = Route(spec, false) { r, _ -> run(r) }
    private fun auth(spec: String, run: (Req, User) -> Res) = Route(spec, true) { r, u -> run(r, u!!) }

    private val routes = listOf(
        // ─── Accounts ──────────────────────────────────────
        open("POST register") { r ->
            val name = r.need("name")
            val email = r.need("email")
            val password = password(r, "password")
            if ('@' !in email) fail(400, "כתובת אימייל לא תקינה")
            if (byEmail(email) != null) fail(409, "כתובת האימייל כבר רשומה")
            signIn(newUser(name, email, password, false), 201)
        },
        open("POST login") { r ->
            val u = byEmail(r.need("email"))?.takeIf { it.password != null && it.password == r.raw("password") }
                ?: fail(401, "אימייל או סיסמה שגויים")
            u.lastLoginAt = now()
            signIn(u, 200)
        },
        open("POST guest") { r -> signIn(newUser(r.str("name")?.ifEmpty { null } ?: "אורח", null, null, true), 201) },
        open("POST forgot-password") { r ->
            val u = byEmail(r.need("email")) ?: fail(404, "לא נמצא חשבון עם כתובת אימייל זו")
            val code = "%06d".format(Locale.ROOT, random.nextInt(1_000_000)).also { resetCodes[u.id] = it }
            log("MAIL to ${u.email}: reset code $code")
            ok("message" to "קוד איפוס נשלח לאימייל")
        },
        open("POST reset-password") { r ->
            val u = byEmail(r.need("email"))
            val password = password(r, "new_password")
            if (u == null || resetCodes[u.id] != r.need("code")) fail(400, "קוד האיפוס שגוי או שפג תוקפו")
            u.password = password
            resetCodes.remove(u.id)
            ok("message" to "הסיסמה עודכנה")
        },
        auth("GET profile") { _, u -> ok("user" to profileJson(u)) },
        auth("PUT profile") { r, u ->
            u.name = r.need("name")
            if (r.has("username")) u.username = r.str("username")?.ifEmpty { null }
            ok("message" to "הפרופיל עודכן")
        },
        auth("POST profile/change-password") { r, u ->
            val password = password(r, "new_password")
            if (u.password == null || u.password != r.raw("current_password")) fail(400, "הסיסמה הנוכחית שגויה")
            u.password = password
            ok("message" to "הסיסמה שונתה")
        },
        open("GET app-version") { r ->
            val name = setting("app_version_name", "1.0")
            ok(
                "version_code" to (setting("app_version_code", "1").toIntOrNull() ?: 1), "version_name" to name,
                "download_url" to "http://${r.host}/files/evrevel-$name.apk",
                "release_notes" to setting("app_release_notes", ""),
                "force_update" to setting("app_force_update", "false").equals("true", ignoreCase = true)
            )
        },
        open("GET files/{}") { r ->
            if (!r.id.startsWith("evrevel-") || !r.id.endsWith(".apk")) fail(404, "קובץ לא נמצא: ${r.id}")
            val bytes = "EvreVel update ${r.id.removePrefix("evrevel-").removeSuffix(".apk")}\n".toByteArray()
            Res(200, null, bytes, "application/vnd.android.package-archive")
        },

        // ─── Lists, items, purchases, list budget ──────────
        auth("GET lists") { _, u -> ok("lists" to lists.values.filter { u.id in it.members }.map(::listJson)) },
        auth("POST lists") { r, u -> created("list" to listJson(newList(r.need("name"), u.id, listOf(u.id), null, null))) },
        auth("POST lists/join") { r, u ->
            val code = r.need("invite_code").uppercase()
            val l = lists.values.firstOrNull { it.inviteCode == code } ?: fail(404, "לא נמצאה רשימה עם קוד ההזמנה $code")
            if (u.id !in l.members) l.members += u.id
            ok("list" to listJson(l), "message" to "הצטרפת לרשימה ${l.name}")
        },
        auth("GET lists/{}") { r, u -> ok("list" to listJson(memberList(r.id, u))) },
        auth("DELETE lists/{}") { r, u ->
            val l = lists[r.id] ?: fail(404, "הרשימה לא נמצאה")
            if (l.ownerId != u.id) fail(403, "רק יוצר הרשימה יכול למחוק אותה")
            val json = listJson(l)
            removeList(l)
            ok("list" to json, "message" to "הרשימה נמחקה")
        },
        auth("GET lists/{}/items") { r, u -> ok("items" to listItems(memberList(r.id, u)).map(::itemJson)) },
        auth("POST lists/{}/items") { r, u -> created("item" to itemJson(newItem(memberList(r.id, u), u, r, r.num("price")))) },
        auth("PUT items/{}") { r, u ->
            val i = memberItem(r, u)
            r.str("name")?.let { i.name = it.ifEmpty { fail(400, "שם הפריט ריק") } }
            r.str("category")?.let { i.category = it.ifEmpty { "OTHER" } }
            r.num("quantity")?.let { i.quantity = it }
            if (r.has("unit")) i.unit = r.str("unit")?.ifEmpty { null }
            if (r.has("price")) i.customPrice = r.num("price")
            touch(i)
            ok("item" to itemJson(i))
        },
        auth("DELETE items/{}") { r, u ->
            val i = memberItem(r, u)
            items.remove(i.id)
            touch(i)
            ok("item" to itemJson(i), "message" to "הפריט נמחק")
        },
        auth("PUT items/{}/cart") { r, u ->
            val i = memberItem(r, u)
            val price = r.num("price")
            val chainId = r.int("chain_id")
            i.inCart = !i.inCart
            i.checkedBy = if (i.inCart) u.id.toString() else null
            touch(i)
            val p = when {
                !i.inCart -> purchases.lastOrNull { it.itemId == i.id }?.also { purchases.remove(it) }
                price != null && price > 0 -> addPurchase(lists[i.listId]!!, i.id, i.name, i.category, price, chainId, u)
                else -> null
            }
            ok("item" to itemJson(i), "purchase_id" to p?.id)
        },
        auth("POST lists/{}/purchase") { r, u ->
            val l = memberList(r.id, u)
            val name = r.need("item_name")
            val price = r.num("price")?.takeIf { it >= 0 } ?: fail(400, "מחיר חסר או שלילי")
            val category = listItems(l).firstOrNull { it.name.trim() == name }?.category ?: "OTHER"
            ok("message" to "הרכישה נרשמה", "purchase_id" to addPurchase(l, null, name, category, price, r.int("chain_id"), u).id)
        },
        auth("DELETE lists/{}/purchase") { r, u ->
            val l = memberList(r.id, u)
            val name = r.need("item_name")
            val p = purchases.lastOrNull { it.listId == l.id && it.itemName.trim() == name } ?: fail(404, "לא נמצאה רכישה של $name לביטול")
            purchases.remove(p)
            ok("message" to "הרכישה בוטלה", "purchase_id" to p.id)
        },
        auth("GET lists/{}/budget") { r, u -> budgetAnswer(memberList(r.id, u)) },
        auth("POST lists/{}/budget") { r, u ->
            val l = memberList(r.id, u)
            l.budget = budgetAmount(r) ?: fail(400, "חסר שדה: monthly_budget")
            l.resetDay = resetDay(r) ?: 1
            budgetAnswer(l)
        },

        // ─── Budget groups ─────────────────────────────────
        auth("GET budget-groups") { _, u -> ok("groups" to groups.values.filter { canSee(it, u) }.map { groupJson(it, false) }) },
        auth("POST budget-groups") { r, u ->
            val g = Group(++lastId, r.need("name"), u.id, budgetAmount(r) ?: 0.0, resetDay(r) ?: 1, inviteCode())
            groups[g.id] = g
            created("group" to groupJson(g, true))
        },
        auth("GET budget-groups/{}") { r, u -> ok("group" to groupJson(groupFor(r, u), true)) },
        auth("PUT budget-groups/{}") { r, u ->
            val g = groupFor(r, u, ownerOnly = true)
            r.str("name")?.let { g.name = it.ifEmpty { fail(400, "שם הקבוצה ריק") } }
            budgetAmount(r)?.let { g.budget = it }
            resetDay(r)?.let { g.resetDay = it }
            ok("group" to groupJson(g, true))
        },
        auth("DELETE budget-groups/{}") { r, u ->
            val g = groupFor(r, u, ownerOnly = true)
            val json = groupJson(g, true)
            removeGroup(g)
            ok("group" to json, "message" to "קבוצת התקציב נמחקה")
        },
        auth("GET budget-groups/{}/members") { r, u ->
            val g = groupFor(r, u)
            ok("members" to groupMemberIds(g).mapNotNull { users[it] }.map {
                linkedMapOf("id" to it.id.toString(), "name" to it.name, "email" to it.email, "is_owner" to (it.id == g.ownerId))
            })
        },
        // The new list's members are its creator and everyone already in the group.
        auth("POST budget-groups/{}/lists") { r, u ->
            val g = groupFor(r, u)
            val l = newList(r.need("name"), u.id, listOf(u.id) + groupMemberIds(g), g.id, r.str("category")?.ifEmpty { null })
            created("list" to listJson(l))
        },
        auth("POST budget-groups/{}/transfer") { r, u ->
            val g = groupFor(r, u)
            val l = memberList(r.need("target_list_id"), u)
            if (l.groupId != g.id) fail(400, "רשימת היעד אינה שייכת לקבוצה זו")
            val sources = (r.body.get("items")?.takeIf { it.isJsonArray } ?: fail(400, "חסר שדה: items")).asJsonArray
                .map { Req.of(it).apply { need("name") } }
            sources.forEach { newItem(l, u, it, null) }
            ok("list" to listJson(l), "message" to "הועברו ${sources.size} פריטים")
        },
        auth("GET budget-groups/{}/unpurchased") { r, u ->
            ok("items" to groupLists(groupFor(r, u)).flatMap { l -> listItems(l).filter { !it.inCart }.map { offered(it, l) } })
        },
        // Items of every list but the newest, newest lists first, one per name.
        auth("GET budget-groups/{}/previous-items") { r, u ->
            ok("items" to groupLists(groupFor(r, u)).dropLast(1).reversed().flatMap { l -> listItems(l).map { it to l } }
                .distinctBy { it.first.name.trim() }.map { (i, l) -> offered(i, l) })
        },
        auth("GET budget-groups/{}/spending/monthly") { r, u ->
            val g = groupFor(r, u)
            val thisMonth = YearMonth.now(zone)
            ok("months" to (5 downTo 0).map { thisMonth.minusMonths(it.toLong()) }.mapNotNull { m ->
                val bought = purchases.filter { it.groupId == g.id && YearMonth.from(it.time.atZone(zone)) == m }
                if (bought.isEmpty()) null else linkedMapOf(
                    "month" to m.toString(), "month_name" to "${HEBREW_MONTHS[m.monthValue - 1]} ${m.year}",
                    "total_spent" to money(bought.sumOf { it.price }), "budget" to g.budget
                )
            })
        },
        auth("GET budget-groups/{}/spending/categories") { r, u ->
            val g = groupFor(r, u)
            val from = YearMonth.now(zone).atDay(1).atStartOfDay(zone).toInstant()
            ok("categories" to purchases.filter { it.groupId == g.id && !it.time.isBefore(from) }.groupBy { it.category }
                .map { (c, ps) -> c to money(ps.sumOf { it.price }) }.sortedByDescending { it.second }
                .map { (c, total) -> linkedMapOf("category" to c, "total_spent" to total) })
        },

        // ─── Prices (no token needed, except for chains) ───
        auth("GET chains") { _, _ -> ok("chains" to chains.map { linkedMapOf("id" to it.id, "name" to it.name, "code" to it.code) }) },
        open("POST prices/compare") { r ->
            val names = itemNames(r)
            val rows = chains.map { c -> c to names.map { it to latest(it, c.id) } }
                .map { (c, found) -> Triple(c, found, money(found.sumOf { it.second ?: 0.0 })) }
                .sortedWith(compareBy({ it.third }, { t -> -t.second.count { it.second != null } }, { it.first.id }))
            val dearest = rows.maxOfOrNull { it.third } ?: 0.0
            ok("comparison" to rows.map { (c, found, total) ->
                linkedMapOf(
                    "chain_id" to c.id, "chain_name" to c.name, "chain_code" to c.code, "total" to total,
                    "savings" to money(dearest - total),
                    "items" to found.map { (n, p) -> linkedMapOf("name" to n, "price" to p, "found" to (p != null)) },
                    "items_found" to found.count { it.second != null }, "items_total" to names.size
                )
            }, "cheapest" to rows.firstOrNull()?.first?.name, "most_expensive" to rows.lastOrNull()?.first?.name)
        },
        open("POST prices/batch") { r ->
            val names = itemNames(r)
            val c = chain(r.int("chain_id") ?: fail(400, "חסר שדה: chain_id"))
            ok("prices" to names.mapNotNull { n -> latest(n, c.id)?.let { n to it } }.toMap())
        },
        // A product the chain does not sell: success, with a null price (item) or an empty history.
        open("GET prices/item") { r ->
            val name = r.query["name"]?.trim()?.ifEmpty { null } ?: fail(400, "חסר פרמטר: name")
            ok("price" to latest(name, queryChain(r).id), "product_name" to name)
        },
        open("GET prices/history") { r ->
            val name = r.query["product_name"]?.trim()?.ifEmpty { null } ?: fail(400, "חסר פרמטר: product_name")
            val c = queryChain(r)
            val days = r.query["days"]?.let { it.toIntOrNull()?.takeIf { d -> d >= 0 } ?: fail(400, "days לא תקין: $it") } ?: 30
            val today = LocalDate.now(zone)
            val points = product(name)?.prices?.get(c.id).orEmpty().filter { it.first <= days }.reversed()
            ok("product_name" to name, "chain_name" to c.name, "history" to points.map { (ago, price) ->
                linkedMapOf("date" to today.minusDays(ago.toLong()).toString(), "price" to price)
            })
        },
        open("GET prices/autocomplete") { r ->
            val q = r.query["q"]?.trim().orEmpty()
            ok("suggestions" to if (q.isEmpty()) emptyList() else products.map { it.name }.filter { it.startsWith(q, ignoreCase = true) })
        },

        // ─── Admin ─────────────────────────────────────────
        auth("GET admin/stats") { _, u ->
            requireAdmin(u)
            val all = users.values
            ok("stats" to linkedMapOf(
                "total_users" to all.size, "registered_users" to all.count { !it.isGuest }, "guest_users" to all.count { it.isGuest },
                "inactive_users" to all.count(::inactive), "total_lists" to lists.size, "total_items" to items.size
            ))
        },
        auth("GET admin/users") { r, u ->
            requireAdmin(u)
            val filter = r.query["filter"]?.ifEmpty { null } ?: "all"
            val search = r.query["search"]?.trim().orEmpty()
            val page = maxOf(1, r.query["page"]?.toIntOrNull() ?: 1)
            val found = users.values.filter {
                when (filter) {
                    "all" -> true
                    "regular" -> !it.isGuest
                    "guests" -> it.isGuest
                    "inactive" -> inactive(it)
                    else -> fail(400, "מסנן לא מוכר: $filter")
                }
            }.filter { search.isEmpty() || it.name.contains(search, true) || it.email?.contains(search, true) == true }
            ok("users" to found.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map {
                linkedMapOf(
                    "id" to it.id, "name" to it.name, "email" to it.email, "is_guest" to it.isGuest,
                    "created_at" to it.createdAt, "last_login_at" to it.lastLoginAt, "list_count" to listCount(it)
                )
            }, "total" to found.size, "page" to page, "total_pages" to maxOf(1, (found.size + PAGE_SIZE - 1) / PAGE_SIZE))
        },
        auth("POST admin/cleanup") { _, u ->
            requireAdmin(u)
            val gone = users.values.filter { it.isGuest && it.id != u.id && inactive(it) }
            gone.forEach(::removeUser)
            ok("message" to "נמחקו ${gone.size} משתמשים אורחים לא פעילים", "deleted" to gone.size)
        },
        auth("DELETE admin/{}") { r, u ->
            requireAdmin(u)
            val t = r.id.toIntOrNull()?.let { users[it] } ?: fail(404, "המשתמש לא נמצא")
            if (t.id == u.id) fail(400, "מנהל אינו יכול למחוק את עצמו")
            removeUser(t)
            ok("message" to "המשתמש ${t.name} (${t.email ?: "אורח #${t.id}"}) נמחק")
        },
    )

    // ─── Helpers ───────────────────────────────────────────

    private fun setting(key: String, default: String) = settings[key]?.trim() ?: default

    private fun authenticate(r: Req): User {
        val header = r.auth ?: fail(401, "נדרשת התחברות")
        if (!header.startsWith("Bearer ")) fail(401, "כותרת Authorization חייבת להיות Bearer <token>")
        return tokens[header.removePrefix("Bearer ").trim()]?.let { users[it] } ?: fail(401, "ההתחברות אינה בתוקף, יש להתחבר מחדש")
    }

    private fun code(length: Int, alphabet: String) = String(CharArray(length) { alphabet[random.nextInt(alphabet.length)] })

    private tailrec fun inviteCode(): String {
        val c = code(6, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789")
        return if (lists.values.none { it.inviteCode == c } && groups.values.none { it.inviteCode == c }) c else inviteCode()
    }

    private fun password(r: Req, key: String) = r.raw(key)?.ifEmpty { null } ?: fail(400, "חסר שדה: $key")

    private fun byEmail(email: String) = users.values.firstOrNull { it.email.equals(email, ignoreCase = true) }

    private fun newUser(name: String, email: String?, password: String?, guest: Boolean) =
        User(++lastId, name, email, password, guest).also { users[it.id] = it }

    private fun signIn(u: User, status: Int): Res {
        val token = code(32, "0123456789abcdef").also { tokens[it] = u.id }
        return Res(status, linkedMapOf("success" to true, "token" to token, "user" to profileJson(u)))
    }

    private fun listCount(u: User) = lists.values.count { u.id in it.members }

    private fun profileJson(u: User) = linkedMapOf(
        "id" to u.id, "name" to u.name, "username" to u.username, "email" to (u.email ?: ""), "is_guest" to u.isGuest,
        "created_at" to u.createdAt, "last_login_at" to u.lastLoginAt, "list_count" to listCount(u),
        "group_count" to groups.values.count { canSee(it, u) }
    )

    private fun memberList(id: String, u: User): ShopList {
        val l = lists[id] ?: fail(404, "הרשימה לא נמצאה")
        if (u.id !in l.members) fail(403, "אין לך גישה לרשימה זו")
        return l
    }

    private fun memberItem(r: Req, u: User) = (items[r.id] ?: fail(404, "הפריט לא נמצא")).also { memberList(it.listId, u) }

    private fun listItems(l: ShopList) = items.values.filter { it.listId == l.id }

    private fun listJson(l: ShopList) = linkedMapOf(
        "id" to l.id, "name" to l.name, "owner_id" to l.ownerId.toString(), "owner_name" to (users[l.ownerId]?.name ?: ""),
        "invite_code" to l.inviteCode, "item_count" to listItems(l).size, "member_count" to l.members.size,
        "members" to l.members.mapNotNull { users[it]?.name }, "budget_group_id" to l.groupId, "category" to l.category,
        "created_at" to l.createdAt, "updated_at" to l.updatedAt
    )

    private fun newList(name: String, ownerId: Int, members: List<Int>, groupId: Int?, category: String?) =
        ShopList((++lastId).toString(), name, ownerId, inviteCode(), members.distinct().toMutableList(), groupId, category)
            .also { lists[it.id] = it }

    private fun removeList(l: ShopList) {
        lists.remove(l.id)
        items.values.removeIf { it.listId == l.id }
    }

    private fun itemJson(i: Item) = linkedMapOf(
        "id" to i.id, "list_id" to i.listId, "name" to i.name, "category" to i.category, "quantity" to i.quantity,
        "unit" to i.unit, "is_in_cart" to i.inCart, "added_by" to i.addedBy.toString(), "added_by_name" to i.addedByName,
        "checked_by" to i.checkedBy, "custom_price" to i.customPrice, "created_at" to i.createdAt, "updated_at" to i.updatedAt
    )

    /** A new item from src's name, category, quantity and unit. */
    private fun newItem(l: ShopList, u: User, src: Req, price: Double?): Item {
        val i = Item(
            (++lastId).toString(), l.id, src.need("name"), src.str("category")?.ifEmpty { null } ?: "OTHER",
            src.num("quantity") ?: 1.0, src.str("unit")?.ifEmpty { null }, u.id, u.name, price
        )
        items[i.id] = i
        touch(i)
        return i
    }

    private fun touch(i: Item) {
        i.updatedAt = now()
        lists[i.listId]?.updatedAt = i.updatedAt
    }

    private fun offered(i: Item, l: ShopList) = linkedMapOf(
        "id" to i.id, "name" to i.name, "category" to i.category, "quantity" to i.quantity, "unit" to i.unit,
        "list_id" to l.id, "list_name" to l.name
    )

    private fun addPurchase(l: ShopList, itemId: String?, name: String, category: String, price: Double, chainId: Int?, u: User) =
        Purchase(++lastId, l.id, l.groupId, itemId, name, category, price, chainId, u.id).also {
            purchases += it
            log("PURCHASE #${it.id} '$name' ($category) $price chain=$chainId list=${l.id} user=${u.id} at ${it.time}")
        }

    /** The start of the most recent day-of-month [resetDay] (clamped to the month's length) that is not in the future. */
    private fun periodStart(resetDay: Int): Instant {
        val today = LocalDate.now(zone)
        fun dayIn(m: YearMonth) = m.atDay(minOf(resetDay, m.lengthOfMonth()))
        val day = dayIn(YearMonth.from(today)).takeUnless { it.isAfter(today) } ?: dayIn(YearMonth.from(today).minusMonths(1))
        return day.atStartOfDay(zone).toInstant()
    }

    private fun spentSince(resetDay: Int, match: (Purchase) -> Boolean) = periodStart(resetDay).let { from ->
        money(purchases.filter { match(it) && !it.time.isBefore(from) }.sumOf { it.price })
    }

    private fun resetDay(r: Req) = r.int("reset_day")?.also { if (it !in 1..31) fail(400, "יום האיפוס חייב להיות בין 1 ל-31") }

    private fun budgetAmount(r: Req) = r.num("monthly_budget")?.also { if (it < 0) fail(400, "תקציב שלילי") }

    private fun budgetAnswer(l: ShopList): Res {
        val spent = spentSince(l.resetDay) { it.listId == l.id }
        return ok(
            "monthly_budget" to l.budget, "budget_spent" to spent,
            "budget_remaining" to l.budget?.let { money(it - spent) }, "reset_day" to l.resetDay
        )
    }

    private fun groupLists(g: Group) = lists.values.filter { it.groupId == g.id }

    private fun canSee(g: Group, u: User) = g.ownerId == u.id || groupLists(g).any { u.id in it.members }

    private fun groupFor(r: Req, u: User, ownerOnly: Boolean = false): Group {
        val g = r.id.toIntOrNull()?.let { groups[it] } ?: fail(404, "קבוצת התקציב לא נמצאה")
        if (!canSee(g, u)) fail(403, "אין לך גישה לקבוצת תקציב זו")
        if (ownerOnly && g.ownerId != u.id) fail(403, "רק יוצר הקבוצה יכול לשנות או למחוק אותה")
        return g
    }

    /** The owner first, then every member of the group's lists. */
    private fun groupMemberIds(g: Group) = (listOf(g.ownerId) + groupLists(g).flatMap { it.members }).distinct()

    private fun groupJson(g: Group, withLists: Boolean) = linkedMapOf<String, Any?>(
        "id" to g.id, "name" to g.name, "owner_id" to g.ownerId.toString(), "monthly_budget" to g.budget,
        "reset_day" to g.resetDay, "total_spent" to spentSince(g.resetDay) { it.groupId == g.id },
        "invite_code" to g.inviteCode, "list_count" to groupLists(g).size, "member_count" to groupMemberIds(g).size
    ).apply { if (withLists) put("lists", groupLists(g).map(::listJson)) }

    private fun product(name: String) = products.firstOrNull { it.name == name.trim() }

    private fun latest(name: String, chainId: Int) = product(name)?.prices?.get(chainId)?.firstOrNull()?.second

    private fun chain(id: Int?) = chains.firstOrNull { it.id == id } ?: fail(404, "רשת לא נמצאה: $id")

    private fun queryChain(r: Req) = chain(r.query["chain_id"]?.toIntOrNull() ?: fail(400, "חסר פרמטר: chain_id"))

    private fun itemNames(r: Req) = (r.body.get("item_names")?.takeIf { it.isJsonArray } ?: fail(400, "חסר שדה: item_names"))
        .asJsonArray.map { if (it.isJsonPrimitive) it.asString else fail(400, "שם פריט לא תקין") }

    private fun requireAdmin(u: User) {
        val admins = setting("admins", "").split(',').map { it.trim() }
        if (u.email == null || admins.none { it.equals(u.email, ignoreCase = true) }) fail(403, "אין לך הרשאת מנהל")
    }

    private fun inactive(u: User) =
        Duration.between(u.lastLoginAt, Instant.now()) > Duration.ofDays(setting("inactive_days", "30").toLongOrNull() ?: 30)

    private fun removeGroup(g: Group) {
        groupLists(g).forEach(::removeList)
        purchases.removeIf { it.groupId == g.id }
        groups.remove(g.id)
    }

    /** Removes a user with the lists and groups he owns, and takes him out of everyone else's lists. */
    private fun removeUser(t: User) {
        tokens.values.removeIf { it == t.id }
        resetCodes.remove(t.id)
        groups.values.filter { it.ownerId == t.id }.forEach(::removeGroup)
        lists.values.filter { it.ownerId == t.id }.forEach(::removeList)
        lists.values.forEach { it.members.remove(t.id) }
        users.remove(t.id)
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
