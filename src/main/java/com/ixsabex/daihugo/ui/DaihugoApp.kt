/*
 * Draws the Compose UI of an offline Daihugo card game against CPU players and drives it from a
 * GameViewModel's state. DaihugoApp owns one GameAudio instance and follows the lifecycle to pause
 * it. It starts or stops background music from the phase and the revolution flag. It shows
 * SettingsScreen in the SETTING phase and GameScreen otherwise, and GameScreen switches to
 * ResultScreen once the round is finished. The settings screen edits a GameSettings held in a
 * MutableState, saves every change and hands the result to vm.start. The game screen reads
 * vm.state on each recomposition, uses timed effects to call back into the view model, and sends
 * taps to toggle, play, pass and the resolve methods, with player 0 treated as the human
 * throughout.
 */
package com.ixsabex.daihugo.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixsabex.daihugo.game.Card
import com.ixsabex.daihugo.game.ExchangeKind
import com.ixsabex.daihugo.game.GameSettings
import com.ixsabex.daihugo.game.GameState
import com.ixsabex.daihugo.game.GameViewModel
import com.ixsabex.daihugo.game.Phase
import com.ixsabex.daihugo.game.PlayedCard
import com.ixsabex.daihugo.game.Player
import com.ixsabex.daihugo.game.PlayerType
import com.ixsabex.daihugo.game.Rank
import com.ixsabex.daihugo.game.Suit
import com.ixsabex.daihugo.game.roundStarterId
import kotlinx.coroutines.delay

@Composable
fun DaihugoApp(vm: GameViewModel = viewModel()) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The audio object is created once per composition of DaihugoApp from the application context,
    // so it does not hold the activity context, and the effect below releases it when DaihugoApp
    // leaves the composition.
    val audio = remember { GameAudio(context.applicationContext) }
    var isForeground by remember { mutableStateOf(true) }

    DisposableEffect(audio) {
        onDispose { audio.release() }
    }

    // Track whether the app is in the foreground so background music pauses while hidden.
    DisposableEffect(lifecycleOwner, audio) {
        // Only PAUSE and RESUME are acted on. PAUSE clears the flag and pauses music at once.
        // RESUME only sets the flag, because the LaunchedEffect below is keyed on isForeground and
        // restarts the music itself.
        val observer = LifecycleEventObserver { _, event ->
            when (AudioLifecyclePolicy.forEvent(event)) {
                AudioLifecycleAction.PAUSE -> {
                    isForeground = false
                    audio.pauseBgm()
                }

                AudioLifecycleAction.RESUME -> isForeground = true
                else -> Unit
            }
        }
        // Removing the observer in onDispose keeps a replaced lifecycle owner or audio object from
        // receiving events from the old registration.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Re-runs whenever the phase, the revolution flag or the foreground flag changes. For example,
    // when a revolution starts mid-game in the foreground, the key changes and playBgm(true) is
    // called, while reaching ROUND_FINISHED stops the music instead of pausing it.
    LaunchedEffect(vm.state.phase, vm.state.revolutionActive, isForeground) {
        if (vm.state.phase == Phase.SETTING || vm.state.phase == Phase.ROUND_FINISHED) {
            audio.stopBgm()
        } else if (isForeground) {
            audio.playBgm(vm.state.revolutionActive)
        } else {
            audio.pauseBgm()
        }
    }

    // Keyed on the sequence number rather than the cue list, so a repeated identical list of cues
    // still plays when the number advances. It also runs once on first composition.
    LaunchedEffect(vm.soundSequence) {
        audio.playCues(vm.soundCues)
    }

    MaterialTheme(colorScheme = darkColorScheme(
        primary = Color(0xFFFFC107),
        secondary = Color(0xFF80CBC4)
    )) {
        Surface(Modifier.fillMaxSize()) {
            // Only SETTING is checked here, and every other phase, including ROUND_FINISHED, goes
            // to GameScreen, which does its own branch to the result screen.
            if (vm.state.phase == Phase.SETTING) SettingsScreen(vm) else GameScreen(vm)
        }
    }
}

// Applies a rule toggle from the settings screen and persists the result.
// Any name not listed below switches 順位カード交換 (rankExchange).
private fun onToggleSetting(
    name: String,
    store: SettingsStore,
    settingsState: MutableState<GameSettings>,
    v: Boolean
) {
    // The delegated var writes straight through to the shared MutableState, so assigning it below
    // recomposes the settings screen that reads the same state.
    var settings by settingsState
    val next = when (name) {
        "8切り" -> settings.copy(eightCut = v)
        "7渡し" -> settings.copy(sevenPass = v)
        "階段" -> settings.copy(stairsEnabled = v)
        "革命" -> settings.copy(revolutionEnabled = v)
        "10捨て" -> settings.copy(tenDiscard = v)
        "6ロック" -> settings.copy(sixLock = v)
        "11バック" -> settings.copy(jackBack = v)
        "5スキップ" -> settings.copy(fiveSkip = v)
        "9リバース" -> settings.copy(nineReverse = v)
        "スペ3返し" -> settings.copy(spadeThreeReturn = v)
        else -> settings.copy(rankExchange = v)
    }
    // The screen state and the store get the same next value, so what is shown and what is
    // persisted never differ after a toggle.
    settings = next; store.save(next)
}

/**
 * Saves before starting, so the settings used for this game are also the ones loaded the next time
 * the settings screen opens.
 */
private fun onSaveAndStart(
    store: SettingsStore,
    vm: GameViewModel,
    settingsState: MutableState<GameSettings>
) {
    val settings by settingsState
    store.save(settings); vm.start(settings)
}

/**
 * Row of mutually exclusive chips for an integer option. A chip is selected only when its value
 * equals current, so a stored value outside choices leaves every chip unselected.
 */
@Composable
private fun SettingChoice(
    title: String,
    current: Int,
    choices: List<Int>,
    unit: String = "人",
    change: (Int) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight pushes the title to take the spare width, leaving the chips packed at the
        // right side.
        Text(title, modifier = Modifier.weight(1f))
        // Each chip label is the number followed by unit, for example 3 with the default unit
        // gives "3人".
        choices.forEach { c ->
            FilterChip(
                selected = current == c,
                onClick = { change(c) },
                label = { Text("${c}$unit") }
            )
            Spacer(Modifier.width(6.dp))
        }
    }
}

// Settings screen: player and joker counts, the house-rule switches and the start button.
// Every change is saved to the store right away.
@Composable
private fun SettingsScreen(vm: GameViewModel) {
    val context = LocalContext.current
    // The store is kept across recompositions and rebuilt only if the context changes.
    val store = remember(context) { SettingsStore(context) }
    // Settings are loaded once when the screen first composes. Later edits live in this state, and
    // store.load is not called again while the screen stays shown.
    val settings = remember { mutableStateOf(store.load()) }

    Column(
        Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "大富豪",
            style = MaterialTheme.typography.displaySmall,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(12.dp))
        Text("オフライン対戦  あなた vs CPU")

        // Copying and saving on each chip tap means leaving the screen without pressing start
        // still keeps the choice.
        SettingChoice("プレイヤー人数", settings.value.playerCount, listOf(3, 4)) {
            settings.value = settings.value.copy(playerCount = it)
            store.save(settings.value)
        }
        SettingChoice("JOKER枚数", settings.value.jokerCount, listOf(1, 2), unit = "枚") {
            settings.value = settings.value.copy(jokerCount = it)
            store.save(settings.value)
        }
        // Label and current value pairs in display order. Each Switch reflects the value here, and
        // its change is routed by label through onToggleSetting.
        listOf(
            "革命" to settings.value.revolutionEnabled,
            "階段" to settings.value.stairsEnabled,
            "5スキップ" to settings.value.fiveSkip,
            "6ロック" to settings.value.sixLock,
            "7渡し" to settings.value.sevenPass,
            "8切り" to settings.value.eightCut,
            "9リバース" to settings.value.nineReverse,
            "10捨て" to settings.value.tenDiscard,
            "11バック" to settings.value.jackBack,
            "スペ3返し" to settings.value.spadeThreeReturn,
            "順位カード交換" to settings.value.rankExchange,
        ).forEach { (label, enabled) ->
            Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(label, modifier = Modifier.weight(1f))
                // The label text is what onToggleSetting receives, so editing a label changes what
                // is passed.
                Switch(checked = enabled, onCheckedChange = { onToggleSetting(label, store, settings, it) })
            }
        }
        Spacer(Modifier.height(12.dp))
        // Start uses the settings as they stand in the state, already saved, and onSaveAndStart
        // saves them once more before vm.start.
        Button(onClick = { onSaveAndStart(store, vm, settings) }) { Text("ゲーム開始") }
    }
}

// The GameScreen composable draws the table, the turn line, the hand and the action
// buttons, and runs the delayed CPU, cut and highlight effects.

@Composable
private fun GameScreen(vm: GameViewModel) {
    val s = vm.state
    // Returning early skips the effects below, so no CPU move, cut or highlight timer runs on the
    // result screen.
    if (s.phase == Phase.ROUND_FINISHED) {
        ResultScreen(vm)
        return
    }

    // CPUの番なら、少し待ってから1手進める
    LaunchedEffect(s) {
        if (s.phase == Phase.PLAYING && s.players.getOrNull(s.currentPlayer)?.type == PlayerType.CPU) {
            delay(1300)
            vm.playCpuTurn()
        }
    }
    // カットの結果を一拍おいてから実行する
    LaunchedEffect(s.phase) {
        if (s.phase == Phase.WAITING_FOR_CUT) {
            delay(1300)
            vm.resolveCut()
        }
    }
    // 受け取ったカードのハイライトを一定時間後に消す
    LaunchedEffect(s.recentlyReceivedCardIds) {
        if (s.recentlyReceivedCardIds.isNotEmpty()) {
            delay(1300)
            vm.clearReceivedHighlights()
        }
    }

    // The upper part takes the remaining height and scrolls. The selection prompt, hand and
    // buttons below it keep their natural size, so the hand stays on screen when there are many
    // messages.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF164A32))
            .padding(horizontal = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 上部は残りの領域を使い、はみ出す時はスクロールする
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // CPU情報
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                // Player id 0 is the human and is left out. The highlight compares currentPlayer
                // with p.id while the turn line indexes players by currentPlayer, so the code
                // treats an id and its list index as the same number.
                s.players.filter { it.id != 0 }.forEach { p ->
                    CpuInfo(p, active = s.currentPlayer == p.id)
                }
            }
            Spacer(Modifier.height(8.dp))
            Text(
                if (s.currentPlayer == 0) "あなたのターン" else "${s.players[s.currentPlayer].name}のターン",
                style = MaterialTheme.typography.titleLarge,
                color = Color.White
            )
            // 有効な特殊ルールを一行にまとめて表示する
            val rules = buildList {
                if (s.revolutionActive) add("革命中")
                if (s.jackBackActive) add("11バック")
                // The locked suits' marks are joined with no separator and placed directly before
                // the rule name.
                s.sixLock?.let { add("${it.joinToString("") { suit -> suit.mark }}6ロック") }
                if (s.direction < 0) add("← リバース中")
            }.joinToString(" / ")
            if (rules.isNotEmpty()) Text(rules, color = Color(0xFFFFF59D))
            Spacer(Modifier.height(4.dp))
            Text("場札", color = Color.White)
            Row(verticalAlignment = Alignment.Top) {
                val t = s.table
                // A null table means no cards are on the field.
                if (t == null) {
                    Text("場は空です", color = Color.LightGray)
                } else {
                    // Played cards are drawn from originalCard, so a Joker on the table shows as
                    // itself rather than as the card it stands for.
                    t.cards.forEach { PlayedCardView(it) }
                }
            }
            // 最後に出した人と、全員パスした時に次に出す人を表示する
            s.lastPlayer?.let { lp ->
                s.players.firstOrNull { it.id == lp }?.name?.let { lastName ->
                    val starter = s.roundStarterId()
                    val starterName = starter?.let { sid ->
                        s.players.firstOrNull { it.id == sid }?.name
                    }
                    val hint = if (starterName != null) {
                        " ／ 全員PASSなら $starterName から開始"
                    } else {
                        ""
                    }
                    Text("最後に出した人：$lastName$hint", color = Color(0xFFFFF59D))
                }
            }
            if (s.message.isNotBlank()) Text(s.message, color = Color(0xFFFFF59D))

            // ジョーカーを選んでいる時は、何のカードとして出すかを選ばせる
            if (vm.selectedCards.any { it.rank == Rank.JOKER }) {
                JokerChooser(vm)
            }
        }

        // Placed outside the scrolling area so the count of selected cards against pendingCount
        // stays visible during a selection phase.
        SelectionPrompt(s, vm.selected.size)

        // 自分の手札。10枚ずつ折り返し、画面幅に合わせてカード幅を決める
        Text("あなたの手札 (${s.players.first().hand.size}枚)", color = Color.White)
        // players.first() is used as the human's hand, matching the id 0 rule above.
        val hand = s.players.first().hand
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Rows of at most 10 cards, for example a 13-card hand gives one row of 10 and one of
            // 3.
            hand.chunked(10).forEach { row ->
                BoxWithConstraints(Modifier.fillMaxWidth().height(64.dp)) {
                    // The width is worked out per row from that row's card count and the row's
                    // available width, so rows of different sizes may get different card widths.
                    val compactWidth = portraitHandCardWidth(maxWidth.value, row.size).dp
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        row.forEach { c ->
                            // 自分の番の時だけ手札をタップできる
                            val yourTurn = s.currentPlayer == 0
                            // Cards are clickable only on the human's turn. Selection and the
                            // received highlight come from the id sets in the view model and
                            // state.
                            CardView(
                                c,
                                selected = c.id in vm.selected,
                                enabled = yourTurn,
                                onClick = { vm.toggle(c) },
                                received = c.id in s.recentlyReceivedCardIds,
                                compact = true,
                                compactWidth = compactWidth
                            )
                        }
                    }
                }
            }
        }

        // ボタン
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Seven-pass and ten-discard selections share one confirm path through resolvePending.
            val pendingMode = s.phase == Phase.WAITING_FOR_SEVEN_PASS_SELECTION ||
                    s.phase == Phase.WAITING_FOR_TEN_DISCARD_SELECTION
            val exchangeMode = s.phase == Phase.CARD_EXCHANGE
            // The exchange check comes before the pending check, and enabled below tests the
            // phases in the same order, so the action and its enablement always refer to the same
            // mode.
            Button(
                onClick = {
                    if (exchangeMode) vm.resolveExchange()
                    else if (pendingMode) vm.resolvePending()
                    else vm.play()
                },
                enabled = when {
                    // カード交換では選択が正しい時だけ確定できる
                    exchangeMode -> vm.isValidExchangeSelection()
                    // 7渡し・10捨ての選択中は、確定できる時だけ押せる
                    pendingMode -> vm.canResolvePending
                    else -> vm.selected.isNotEmpty() && vm.isLegalSelection()
                }
            ) {
                Text(
                    when {
                        // The label depends on whether this exchange step gives strong cards or
                        // returns cards.
                        exchangeMode ->
                            if (s.exchangeKind == ExchangeKind.GIVE_STRONG) "渡す" else "返却する"

                        pendingMode -> "選択を確定"

                        else -> "出す"
                    }
                )
            }
            Spacer(Modifier.width(12.dp))
            // Pass availability comes entirely from the view model, so it is independent of the
            // current selection.
            OutlinedButton(onClick = { vm.pass() }, enabled = vm.canPass) { Text("パス") }
        }
    }
}

@Composable
private fun SelectionPrompt(state: GameState, selectedCount: Int) {
    // Only the three selection phases produce a prompt. Every other phase yields null, and nothing
    // is drawn.
    val prompt = when (state.phase) {
        Phase.WAITING_FOR_SEVEN_PASS_SELECTION -> "7渡し：渡すカードを${state.pendingCount}枚選択してください"
        Phase.WAITING_FOR_TEN_DISCARD_SELECTION -> "10捨て：捨てるカードを${state.pendingCount}枚選択してください"
        Phase.CARD_EXCHANGE -> {
            val label = if (state.exchangeKind == ExchangeKind.GIVE_STRONG) "貧民交換：最強カードを" else "カード交換：返すカードを"
            "$label${state.pendingCount}枚選択してください"
        }
        else -> null
    }
    if (prompt != null) {
        Card(colors = CardDefaults.cardColors(containerColor = Color(0xFF4E342E))) {
            // For example, pendingCount 2 with one card selected in the ten-discard phase appends
            // "（1/2）" to the prompt.
            Text("$prompt（$selectedCount/${state.pendingCount}）", modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp), color = Color(0xFFFFF59D), fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun CpuInfo(p: Player, active: Boolean) {
    // The card of the player whose turn it is gets a green background, and all other players get a
    // dark slate one.
    Card(colors = CardDefaults.cardColors(containerColor = Color(if (active) 0xFF355E3B else 0xFF263238))) {
        Column(Modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(p.name, color = Color.White)
            Text("残り ${p.hand.size}枚", color = Color.White)
            // A finishing place is shown only once the player has a rank.
            p.rank?.let { Text("${it}位", color = Color(0xFFFFD54F)) }
        }
    }
}

@Composable
private fun PlayedCardView(card: PlayedCard) {
    // Table cards are never selected or clickable, so the click handler is a no-op.
    CardView(card.originalCard, selected = false, enabled = false, onClick = {})
}

@Composable
private fun CardView(
    card: Card,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    received: Boolean = false,
    compact: Boolean = false,
    compactWidth: Dp = 50.dp
) {
    // Hearts and diamonds are drawn in red, and every other suit value is drawn in black.
    val red = card.suit == Suit.HEARTS || card.suit == Suit.DIAMONDS
    Card(
        modifier = Modifier
            .padding(1.dp)
            .width(if (compact) compactWidth else 55.dp)
            .height(if (compact) 62.dp else 78.dp)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier),
        colors = CardDefaults.cardColors(
            containerColor = when {
                // Selected takes priority over received, so a received card that is also selected
                // shows the selection colour and border.
                selected -> Color(0xFFFFF3CD)
                received -> Color(0xFFE0F7FA) // 受け取ったカードを淡い色で示す
                else -> Color.White
            }
        ),
        border = if (selected) BorderStroke(3.dp, Color(0xFFFFC107)) else if (received) BorderStroke(3.dp, Color(0xFF00ACC1)) else null
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = if (compact) Alignment.TopStart else Alignment.Center
        ) {
            Text(
                text = card.label,
                modifier = if (compact) Modifier.padding(horizontal = 2.dp, vertical = 3.dp) else Modifier,
                color = if (red) Color(0xFFB71C1C) else Color.Black,
                fontWeight = FontWeight.Bold,
                style = if (compact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.bodyLarge
            )
        }
    }
}

// Lets the player pick a suit and a rank for the Joker.
@Composable
private fun JokerChooser(vm: GameViewModel) {
    // The suit choice is local UI state that starts at SPADES each time the chooser enters the
    // composition, and it is not read from the view model.
    val suitState = remember { mutableStateOf(Suit.SPADES) }
    val suit = suitState.value

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text("JOKERを何として使いますか？", color = Color(0xFFFFF59D))
        Row {
            Suit.entries.forEach { candidate ->
                FilterChip(
                    selected = suit == candidate,
                    onClick = { pickSuit(candidate, suitState) },
                    label = { Text(candidate.mark) }
                )
                Spacer(Modifier.width(3.dp))
            }
        }
        // The Joker cannot stand in for another Joker.
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            // One chip per rank except JOKER. Tapping one calls setJoker with that rank and the
            // suit chosen at that moment.
            Rank.entries.filter { it != Rank.JOKER }.forEach { rank ->
                AssistChip(
                    onClick = { confirmJoker(vm, rank, suitState) },
                    label = { jokerLabel(rank, suitState) }
                )
                Spacer(Modifier.width(3.dp))
            }
        }
    }
}

// Suit state of the joker chooser.
private fun selectedSuit(suitState: MutableState<Suit>): Suit = suitState.value
/**
 * Writing this state recomposes the suit chips and the rank chip labels that read it.
 */
private fun setSelectedSuit(suitState: MutableState<Suit>, suit: Suit) { suitState.value = suit }
private fun pickSuit(candidate: Suit, suitState: MutableState<Suit>) { setSelectedSuit(suitState, candidate) }
private fun confirmJoker(vm: GameViewModel, rank: Rank, suitState: MutableState<Suit>) {
    // The suit is read when the chip is tapped, so it uses the latest suit choice.
    vm.setJoker(rank, selectedSuit(suitState))
}

// Joker choice label: the selected suit's mark followed by the rank label.
@Composable
private fun jokerLabel(rank: Rank, suitState: MutableState<Suit>) {
    // Reading the state during composition makes every rank label update when the suit changes.
    Text("${selectedSuit(suitState).mark}${rank.label}")
}

@Composable
private fun ResultScreen(vm: GameViewModel) {
    val s = vm.state
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("ゲーム終了", style = MaterialTheme.typography.displaySmall)
        // finishedRanks holds player indexes in finishing order. The title comes from the
        // position, for example in a 4-player game the third finisher is shown as 貧民.
        s.finishedRanks.forEachIndexed { i, pi ->
            val title = when {
                // With 3 players, the middle title is 平民 and there is no 富豪 or 貧民.
                s.players.size == 3 -> listOf(
                    "大富豪", "平民", "大貧民",
                )[i]
                else -> listOf(
                    "大富豪", "富豪", "貧民",
                    "大貧民",
                )[i]
            }
            Text("${i + 1}位  ${s.players[pi].name}  $title", style = MaterialTheme.typography.titleLarge)
        }
        Spacer(Modifier.height(24.dp))
        // Both buttons hand control back to the view model, which sets the phase that DaihugoApp
        // and GameScreen switch on.
        Button(onClick = { vm.nextGame() }) { Text("次のゲーム") }
        OutlinedButton(onClick = { vm.toSettings() }) { Text("設定に戻る") }
    }
}
