package com.ixsabex.daihugo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixsabex.daihugo.game.ExchangeKind
import com.ixsabex.daihugo.game.GameViewModel
import com.ixsabex.daihugo.game.Phase
import com.ixsabex.daihugo.game.PlayerType
import com.ixsabex.daihugo.game.Rank
import com.ixsabex.daihugo.game.roundStarterId
import kotlinx.coroutines.delay

// The GameScreen composable draws the table, the turn line, the hand and the action
// buttons, and runs the delayed CPU, cut and highlight effects.

@Composable
private fun GameScreen(vm: GameViewModel) {
    val s = vm.state
    // Returning before the effects below means none of them start while the result screen is
    // shown.
    if (s.phase == Phase.ROUND_FINISHED) {
        ResultScreen(vm)
        return
    }

    // CPUの番なら、少し待ってから1手進める
    LaunchedEffect(s) {
        // Keyed on the whole state, so every new state cancels a pending delay and restarts it;
        // the CPU makes at most one move per state. getOrNull keeps an out-of-range currentPlayer
        // from throwing here.
        if (s.phase == Phase.PLAYING && s.players.getOrNull(s.currentPlayer)?.type == PlayerType.CPU) {
            delay(1300)
            vm.playCpuTurn()
        }
    }
    // カットの結果を一拍おいてから実行する
    LaunchedEffect(s.phase) {
        // Keyed on phase only, so other state changes during WAITING_FOR_CUT do not restart the
        // 1300 ms wait before resolving the cut.
        if (s.phase == Phase.WAITING_FOR_CUT) {
            delay(1300)
            vm.resolveCut()
        }
    }
    // 受け取ったカードのハイライトを一定時間後に消す
    LaunchedEffect(s.recentlyReceivedCardIds) {
        // A new set of received ids restarts the timer; an empty set starts nothing, so clearing
        // the highlights does not loop.
        if (s.recentlyReceivedCardIds.isNotEmpty()) {
            delay(1300)
            vm.clearReceivedHighlights()
        }
    }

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
                // Player id 0 is the human; every other player is listed as a CPU.
                s.players.filter { it.id != 0 }.forEach { p ->
                    CpuInfo(p, active = s.currentPlayer == p.id)
                }
            }
            Spacer(Modifier.height(8.dp))
            // currentPlayer is used as a list index here and compared with ids elsewhere, so
            // player ids must match their positions in players.
            Text(
                if (s.currentPlayer == 0) "あなたのターン" else "${s.players[s.currentPlayer].name}のターン",
                style = MaterialTheme.typography.titleLarge,
                color = Color.White
            )
            // 有効な特殊ルールを一行にまとめて表示する
            val rules = buildList {
                if (s.revolutionActive) add("革命中")
                if (s.jackBackActive) add("11バック")
                // Suit marks are joined with no separator, so a lock on two suits shows both marks
                // followed by 6ロック.
                s.sixLock?.let { add("${it.joinToString("") { suit -> suit.mark }}6ロック") }
                if (s.direction < 0) add("← リバース中")
            }.joinToString(" / ")
            // An empty rule list joins to an empty string, which hides the line.
            if (rules.isNotEmpty()) Text(rules, color = Color(0xFFFFF59D))
            Spacer(Modifier.height(4.dp))
            Text("場札", color = Color.White)
            Row(verticalAlignment = Alignment.Top) {
                val t = s.table
                if (t == null) {
                    Text("場は空です", color = Color.LightGray)
                } else {
                    t.cards.forEach { PlayedCardView(it) }
                }
            }
            // 最後に出した人と、全員パスした時に次に出す人を表示する
            s.lastPlayer?.let { lp ->
                s.players.firstOrNull { it.id == lp }?.name?.let { lastName ->
                    val starter = roundStarterId(s)
                    // The hint is left out when there is no round starter or its id matches no
                    // player.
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

        // Kept outside the scrolling area, so the prompt stays visible however long the upper part
        // grows.
        SelectionPrompt(s, vm.selected.size)

        // 自分の手札。10枚ずつ折り返し、画面幅に合わせてカード幅を決める
        Text("あなたの手札 (${s.players.first().hand.size}枚)", color = Color.White)
        val hand = s.players.first().hand
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Rows hold at most 10 cards: a 23-card hand gives rows of 10, 10 and 3, each sized
            // from its own card count.
            hand.chunked(10).forEach { row ->
                BoxWithConstraints(Modifier.fillMaxWidth().height(64.dp)) {
                    val compactWidth = portraitHandCardWidth(maxWidth, row.size).dp
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) {
                        row.forEach { c ->
                            // 自分の番の時だけ手札をタップできる
                            val yourTurn = s.currentPlayer == 0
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
            val pendingMode = s.phase == Phase.WAITING_FOR_SEVEN_PASS_SELECTION ||
                    s.phase == Phase.WAITING_FOR_TEN_DISCARD_SELECTION
            val exchangeMode = s.phase == Phase.CARD_EXCHANGE
            // Exchange is checked before the pending selection, and both before a normal play; the
            // enabled rule below uses the same order so the label, the action and the check always
            // match.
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
                        exchangeMode ->
                            if (s.exchangeKind == ExchangeKind.GIVE_STRONG) "渡す" else "返却する"

                        pendingMode -> "選択を確定"

                        else -> "出す"
                    }
                )
            }
            Spacer(Modifier.width(12.dp))
            OutlinedButton(onClick = { vm.pass() }, enabled = vm.canPass) { Text("パス") }
        }
    }
}
