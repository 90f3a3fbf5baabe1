package com.welrato.trusting.client.gui;

import com.welrato.trusting.network.C2SCloseDialoguePacket;
import com.welrato.trusting.network.C2SDialogueChoicePacket;
import com.welrato.trusting.network.ModNetwork;
import com.welrato.trusting.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class DialogueScreen extends Screen {
    private final String nodeId;
    private final String speakerText;
    private final int speakerColor;
    private final String fullText;
    private final List<String> optionTexts;
    private final List<Button> optionButtons = new ArrayList<>();

    /** Timestamp de abertura — cliques nos primeiros 250ms sao ignorados (double-click). */
    private final long openedAtMs = System.currentTimeMillis();

    // Paginação: cada página tem uma lista de linhas (FormattedCharSequence)
    private final List<List<FormattedCharSequence>> pageLines = new ArrayList<>();
    private int currentPage = 0;

    private float revealedChars = 0f;
    private boolean textFinished = false;
    private boolean optionSent = false;

    public static final int MAX_LINES_PER_PAGE = 4;

    public DialogueScreen(String nodeId, Component speaker, int speakerColor, Component text, List<Component> optionLabels) {
        super(speaker == null ? Component.empty() : speaker);
        this.nodeId = nodeId;
        this.speakerText = speaker == null ? "" : speaker.getString();
        this.speakerColor = speakerColor;
        this.fullText = text == null ? "" : text.getString();

        if (optionLabels == null || optionLabels.isEmpty()) {
            this.optionTexts = List.of(Component.translatable("dialogue.ashes.continue").getString());
        } else {
            // At most three options are kept. Any labels beyond the third are dropped.
            List<String> resolved = new ArrayList<>(Math.min(3, optionLabels.size()));
            for (int i = 0; i < Math.min(3, optionLabels.size()); i++) {
                resolved.add(optionLabels.get(i).getString());
            }
            this.optionTexts = resolved;
        }
    }

    // ──────────────────────────────────────────────
    // Paginação
    // ──────────────────────────────────────────────

    /**
     * Divide o texto em páginas de até maxCharsPerPage caracteres,
     * quebrando nos espaços.
     */
    public static List<String> paginateText(String text, int maxCharsPerPage) {
        List<String> pages = new ArrayList<>();
        // This never returns an empty list. Empty or null text gives one empty page.
        if (text == null || text.isEmpty()) { pages.add(""); return pages; }

        String[] words = text.split(" ");
        StringBuilder current = new StringBuilder();
        for (String w : words) {
            if (current.length() == 0) { current.append(w); continue; }
            // A word longer than the limit still gets a page of its own. For example, "aa bb cc"
            // with a limit of 5 becomes "aa bb" and "cc".
            if (current.length() + 1 + w.length() <= maxCharsPerPage) {
                current.append(' ').append(w);
            } else {
                pages.add(current.toString());
                current.setLength(0);
                current.append(w);
            }
        }
        if (current.length() > 0) pages.add(current.toString());
        if (pages.isEmpty()) pages.add("");
        return pages;
    }

    private int computePanelWidth() {
        return Math.max(180, Math.min(340, width - 24));
    }

    private int computePanelHeight(int panelWidth) {
        int lineStep = this.font.lineHeight + 2;
        // Mostra pelo menos 2 linhas de altura mesmo com uma só (painel mínimo)
        List<FormattedCharSequence> wrappedFull = this.font.split(styleDialogueText(fullText), panelWidth - 24);
        // The text area is clamped to between 2 and 4 lines.
        int maxTextLines = Math.min(MAX_LINES_PER_PAGE, Math.max(2, Math.min(wrappedFull.size(), MAX_LINES_PER_PAGE)));
        int textBlockH = maxTextLines * lineStep;
        int buttonsBlockH = optionTexts.size() * 22 + 8;
        // With lineHeight 9 and 3 options, the height is 14+44+8+74 = 140. It is capped at
        // height-28, but never below 108.
        return Math.min(
                Math.max(108, this.height - 28),
                Math.max(122, 14 + textBlockH + 8 + buttonsBlockH)
        );
    }

    private void rebuildPageLines() {
        pageLines.clear();
        int panelWidth = computePanelWidth();
        List<FormattedCharSequence> allLines = this.font.split(styleDialogueText(fullText), panelWidth - 24);
        for (int i = 0; i < allLines.size(); i += MAX_LINES_PER_PAGE) {
            // Each page holds up to 4 wrapped lines. The wrap width is panelWidth-24, the same
            // width computePanelHeight uses.
            pageLines.add(new ArrayList<>(allLines.subList(i, Math.min(i + MAX_LINES_PER_PAGE, allLines.size()))));
        }
        // One empty page is always present, so currentPage 0 is valid even with no text.
        if (pageLines.isEmpty()) pageLines.add(new ArrayList<>());
    }

    private void rebuildButtons() {
        // Old buttons are removed first so that changing page or re-running init does not stack
        // duplicate widgets.
        for (Button b : new ArrayList<>(optionButtons)) removeWidget(b);
        optionButtons.clear();

        int panelWidth = computePanelWidth();
        int panelX = (this.width - panelWidth) / 2;
        int panelHeight = computePanelHeight(panelWidth);
        int panelY = this.height - panelHeight - 12;

        int buttonCount;
        List<String> labels;

        // Every page before the last shows only "continue", which turns the page. Only the last
        // page sends an option index.
        if (currentPage < pageLines.size() - 1) {
            // Botao "Continuar" no final de cada página até a última
            buttonCount = 1;
            labels = List.of(Component.translatable("dialogue.ashes.continue").getString());
        } else {
            buttonCount = optionTexts.size();
            labels = optionTexts;
        }

        int buttonWidth = panelWidth - 24;
        int buttonHeight = 20;
        int startY = panelY + panelHeight - (buttonCount * 22) - 6;

        for (int i = 0; i < buttonCount; i++) {
            final int idx = i;
            String label = labels.get(i);
            Button btn;
            if (currentPage < pageLines.size() - 1) {
                btn = Button.builder(Component.literal(label), b -> nextPage())
                        .bounds(panelX + 12, startY + i * 22, buttonWidth, buttonHeight)
                        .build();
            } else {
                btn = Button.builder(Component.literal(label), b -> selectOption(idx))
                        .bounds(panelX + 12, startY + i * 22, buttonWidth, buttonHeight)
                        .build();
            }
            // Botoes visiveis quando o texto terminou de aparecer
            // ou quando ha uma unica pagina
            btn.visible = textFinished || (pageLines.size() == 1);
            optionButtons.add(btn);
            addRenderableWidget(btn);
        }
    }

    private void nextPage() {
        if (currentPage < pageLines.size() - 1) {
            currentPage++;
            // Mostra o proximo bloco de linhas para a próxima página imediatamente
            // (o texto ja existe inteiro, nao precisamos de typewriter entre paginas)
            rebuildButtons();
        }
    }

    @Override
    protected void init() {
        super.init();
        optionButtons.clear();
        rebuildPageLines();
        // init runs again on resize. It rewraps the text for the new width and goes back to page
        // 0.
        currentPage = 0;

        rebuildButtons();
        // Com varias paginas nao ha typewriter: o texto aparece inteiro de imediato
        if (pageLines.size() > 1) {
            textFinished = true;
            revealedChars = fullText.length();
            for (Button btn : optionButtons) btn.visible = true;
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!textFinished && pageLines.size() <= 1) {
            // 1.8 characters per tick means 100 characters finish in about 56 ticks.
            revealedChars += 1.8f;
            if (revealedChars >= fullText.length()) finishTypewriter();
        }
    }

    private void finishTypewriter() {
        revealedChars = fullText.length();
        textFinished = true;
        for (Button btn : optionButtons) btn.visible = true;
    }

    private void selectOption(int index) {
        // Set before closing the screen, so the cancel path in onClose and dismissAndPause cannot
        // also report -1.
        optionSent = true;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.playSound(ModSounds.DIALOGUE_ADVANCE.get(), 0.7F, 1.0F);
        }
        ModNetwork.sendToServer(new C2SDialogueChoicePacket(nodeId, index));
        mc.setScreen(null);
    }

    private boolean isInsidePanel(double mouseX, double mouseY) {
        int panelWidth = computePanelWidth();
        int panelX = (this.width - panelWidth) / 2;
        int panelHeight = computePanelHeight(panelWidth);
        int panelY = this.height - panelHeight - 12;
        return mouseX >= panelX
            && mouseX <= panelX + panelWidth
            && mouseY >= panelY
            && mouseY <= panelY + panelHeight;
    }

    /**
     * Esc: se nenhuma opcao foi enviada, envia o cancelamento (-1) e o fechamento
     * do dialogo ao servidor, e entao abre o menu de pausa do Minecraft.
     */
    private void dismissAndPause() {
        if (!optionSent) {
            optionSent = true;
            // -1 means cancelled. It is followed by a close packet, and the optionSent guard makes
            // both go out only once.
            ModNetwork.sendToServer(new C2SDialogueChoicePacket(nodeId, -1));
            // Garante que o servidor encerre o dialogo mesmo se o cancelamento
            // nao for processado.
            ModNetwork.sendToServer(new C2SCloseDialoguePacket());
        }
        Minecraft.getInstance().setScreen(new PauseScreen(true));
    }

    @Override
    public void onClose() {
        // Se a tela fecha sem que uma opcao tenha sido enviada, avisa o servidor
        // com o cancelamento explicito (-1) e o fechamento do dialogo.
        if (!optionSent) {
            optionSent = true;
            ModNetwork.sendToServer(new C2SDialogueChoicePacket(nodeId, -1));
            // Garante o encerramento mesmo se o cancelamento acima nao for processado.
            ModNetwork.sendToServer(new C2SCloseDialoguePacket());
        }
        super.onClose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        // Ignora cliques nos primeiros 250ms apos aberta — evita double-click
        // acidental ao abrir o dialogo.
        if (System.currentTimeMillis() - openedAtMs < 250L) return true;
        // The order matters. A click first finishes the typewriter, then picks the only option,
        // then turns the page.
        if (!textFinished && pageLines.size() <= 1 && isInsidePanel(mouseX, mouseY)) {
            finishTypewriter();
            return true;
        }
        if (textFinished && optionTexts.size() == 1 && pageLines.size() <= 1 && isInsidePanel(mouseX, mouseY)) {
            selectOption(0);
            return true;
        }
        if (currentPage < pageLines.size() - 1 && isInsidePanel(mouseX, mouseY)) {
            nextPage();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Space (32), Enter (257), KP Enter (335) — avançam/revelam o texto
        if (keyCode == 32 || keyCode == 257 || keyCode == 335) {
            // Space and Enter are always consumed. They reveal text or turn the page, but never
            // press a focused option button.
            if (currentPage < pageLines.size() - 1) { nextPage(); return true; }
            if (!textFinished && pageLines.size() <= 1) { finishTypewriter(); return true; }
            return true; // nao fecha o dialogo por acidente
        }
        // Esc abre o menu de pausa do Minecraft.
        if (keyCode == 256) {
            dismissAndPause();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Intencional: sem fundo escurecido nem blur.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int panelWidth = computePanelWidth();
        int panelX = (this.width - panelWidth) / 2;
        int panelHeight = computePanelHeight(panelWidth);
        // This must use the same geometry as rebuildButtons and isInsidePanel, or the buttons and
        // click area drift off the panel.
        int panelY = this.height - panelHeight - 12;

        // Painel principal — translucido escuro
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xD811131A);
        graphics.renderOutline(panelX, panelY, panelWidth, panelHeight, speakerColor);

        // Badge do nome do interlocutor — com trim para nomes longos
        int maxBadgeWidth = panelWidth - 20;
        String safeSpeaker = trimToWidth(this.font, speakerText, maxBadgeWidth - 16);
        int badgeWidth = Math.min(maxBadgeWidth, Math.max(80, this.font.width(safeSpeaker) + 18));
        int badgeX = panelX + 10;
        // The badge hangs 14 px above the panel, but is clamped to y=4 so it stays on screen.
        int badgeY = Math.max(4, panelY - 14);
        graphics.fill(badgeX, badgeY, badgeX + badgeWidth, badgeY + 18, 0xEE181B24);
        graphics.renderOutline(badgeX, badgeY, badgeWidth, 18, speakerColor);
        graphics.drawString(this.font, safeSpeaker, badgeX + 9, badgeY + 5, speakerColor, true);

        // Renderiza linhas da página atual (origem no topo do painel)
        int lineStep = this.font.lineHeight + 2;
        List<FormattedCharSequence> lines = (currentPage < pageLines.size())
                ? pageLines.get(currentPage)
                : new ArrayList<>();

        int lineY = panelY + 10;
        int remaining = (int) revealedChars;
        for (int i = 0; i < lines.size(); i++) {
            FormattedCharSequence line = lines.get(i);
            if (!textFinished) {
                int lineLen = countChars(line);
                line = limitChars(line, remaining);
                remaining = Math.max(0, remaining - lineLen);
            }
            graphics.drawString(this.font, line, panelX + 12, lineY + i * lineStep, 0xFFF1F4FA, false);
        }

        // Indicador de página no canto superior direito (quando há multiplas paginas)
        if (pageLines.size() > 1) {
            String indicator = (currentPage + 1) + "/" + pageLines.size();
            int iw = this.font.width(indicator);
            graphics.drawString(this.font, indicator, panelX + panelWidth - 12 - iw, panelY + 4, 0xFF8A94A6, false);
        }

        // Dica de skip — aparece no canto inferior direito enquanto o texto digita
        if (!textFinished && pageLines.size() <= 1) {
            String skipHint = trimToWidth(this.font, Component.translatable("dialogue.ashes.skip_hint").getString(), panelWidth - 24);
            int skipW = this.font.width(skipHint);
            graphics.drawString(this.font, skipHint, panelX + panelWidth - 12 - skipW, panelY + panelHeight - 14, 0xFF8A94A6, false);
        }

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Converte o texto bruto da fala em um componente estilizado.
     * Tudo dentro de colchetes [ ... ] fica em itálico e dourado; o restante
     * fica no estilo padrão.
     */
    private static Component styleDialogueText(String text) {
        if (text == null || text.isEmpty()) return Component.empty();

        MutableComponent result = Component.empty();
        int i = 0;
        int len = text.length();

        // Acumula caracteres que sao fala normal; ao achar "[...]" emite um segmento estilizado.
        StringBuilder buf = new StringBuilder();
        while (i < len) {
            char c = text.charAt(i);
            if (c == '[') {
                // This matches the first ']' after '['. In "[a [b] c]", the styled segment is "[a
                // [b]".
                int close = text.indexOf(']', i);
                if (close >= 0) {
                    // Flush do que veio antes do [
                    if (buf.length() > 0) {
                        result.append(Component.literal(buf.toString()));
                        buf.setLength(0);
                    }
                    // Segmento de acao: do [ ate o ] inclusive.
                    String bracket = text.substring(i, close + 1);
                    Style bracketStyle = Style.EMPTY.withItalic(true).withColor(0xFFD4AF37);
                    result.append(Component.literal(bracket).withStyle(bracketStyle));
                    i = close + 1;
                    continue;
                }
                // Abertura sem fechamento: trata como caractere comum.
            }
            buf.append(c);
            i++;
        }

        if (buf.length() > 0) {
            result.append(Component.literal(buf.toString()));
        }
        return result;
    }

    /**
     * Corta o texto até caber em maxWidth px com "..." ao fim.
     * Evita que um nome de speaker longo estoure a badge.
     */
    private static String trimToWidth(Font font, String text, int maxWidth) {
        // Widths of 8 or less return the text unchanged.
        if (text == null || maxWidth <= 8) return text == null ? "" : text;
        if (font.width(text) <= maxWidth) return text;
        String trimmed = text;
        // At least 3 characters are kept before "...", so the result can still be wider than
        // maxWidth.
        while (trimmed.length() > 3 && font.width(trimmed + "...") > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + "...";
    }

    private static int countChars(FormattedCharSequence seq) {
        int[] n = {0};
        seq.accept((idx, style, cp) -> { n[0]++; return true; });
        return n[0];
    }

    private static FormattedCharSequence limitChars(FormattedCharSequence seq, int max) {
        return sink -> {
            int[] n = {0};
            return seq.accept((idx, style, cp) -> n[0]++ < max && sink.accept(idx, style, cp));
        };
    }

    @Override
    public boolean isPauseScreen() { return true; }
}
