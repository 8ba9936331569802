// Stand-in for Brigadier's dispatcher, with types the mod never names.
package com.mojang.brigadier;

import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class CommandDispatcher<S> {
	private final Node<S> root = new Node<>(null, null);

	public void register(Node<S> node) { root.then(node); }

	// Matches word by word from the root; the reader stops where no child matches.
	public ParseResults<S> parse(String input, S source) {
		var context = new CommandContext<>(source, root);
		next: while (context.end() < input.length()) {
			int start = context.end() + 1, space = input.indexOf(' ', start);
			// Takes the first child that matches, in registration order, with no backtracking.
			// Brigadier instead tries each fitting child and keeps the best parse.
			for (var child : context.nodes.get(context.nodes.size() - 1).children) {
				int end = child.type != null && child.type.greedy() || space < 0 ? input.length() : space;
				String word = input.substring(start, end);
				Object value = word.isEmpty() || !child.requires.test(source) ? null : child.type != null ? child.type.parse(word) : child.name.equals(word) ? word : null;
				if (value != null) { context.add(child, StringRange.between(start, end), value); continue next; }
			}
			break;
		}
		return new ParseResults<>(context, new Reader(input, Math.max(0, context.end())));
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		var parse = parse(input, source);
		var command = parse.getContext().getCommand();
		// Every failure gives this one message. Brigadier throws distinct errors, such as unknown
		// command or incorrect argument.
		if (parse.getReader().canRead() || command == null) throw new CommandSyntaxException("Unknown or incomplete command");
		return command.run(parse.getContext());
	}

	// Within the last node's range its siblings are candidates; past it, its children.
	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
		var context = parse.getContext();
		int last = context.nodes.size() - 1;
		var range = context.ranges.get(last);
		boolean within = cursor >= range.getStart() && cursor <= range.getEnd();
		int start = within ? range.getStart() : range.getEnd() + 1;
		String input = parse.getReader().input().substring(0, cursor);
		List<Suggestion> list = new ArrayList<>();
		for (var child : context.nodes.get(within ? last - 1 : last).children) {
			if (!child.requires.test(context.getSource())) continue;
			var builder = new SuggestionsBuilder(input, start);
			if (child.type == null && child.name.startsWith(builder.getRemaining())) builder.suggest(child.name);
			list.addAll((child.suggests == null ? builder.buildFuture() : child.suggests.getSuggestions(context, builder)).join().getList());
		}
		// Suggestions keep the providers' order here. Brigadier sorts and deduplicates them.
		return CompletableFuture.completedFuture(new Suggestions(StringRange.between(start, cursor), list));
	}

	public static class Node<S> {
		final String name;
		final ArgumentType<?> type;
		final List<Node<S>> children = new ArrayList<>();
		Predicate<S> requires = source -> true;
		Command<S> command;
		SuggestionProvider<S> suggests;

		public Node(String name, ArgumentType<?> type) { this.name = name; this.type = type; }
		public Node<S> then(Node<S> child) { children.add(child); return this; }
		public Node<S> executes(Command<S> command) { this.command = command; return this; }
		public Node<S> requires(Predicate<S> requires) { this.requires = requires; return this; }
		public Node<S> suggests(SuggestionProvider<S> suggests) { this.suggests = suggests; return this; }
	}

	// The matched nodes with their ranges, the root first at -1, and the arguments' values.
	public static class CommandContext<S> {
		private final S source;
		final List<Node<S>> nodes = new ArrayList<>();
		final List<StringRange> ranges = new ArrayList<>();
		private final Map<String, Object> arguments = new HashMap<>();

		CommandContext(S source, Node<S> root) { this.source = source; add(root, StringRange.between(-1, -1), ""); }
		void add(Node<S> node, StringRange range, Object value) { nodes.add(node); ranges.add(range); if (node.type != null) arguments.put(node.name, value); }
		int end() { return ranges.get(ranges.size() - 1).getEnd(); }
		public S getSource() { return source; }
		public Command<S> getCommand() { return nodes.get(nodes.size() - 1).command; }
		@SuppressWarnings("unchecked") public <V> V getArgument(String name) { return (V) arguments.get(name); }
	}

	public record ParseResults<S>(CommandContext<S> getContext, Reader getReader) {}
	public record Reader(String input, int cursor) { public boolean canRead() { return cursor < input.length(); } }

	// Gives the parsed value of one word, or of the rest where greedy, or null where it does not match.
	public interface ArgumentType<T> { T parse(String text); default boolean greedy() { return false; } }
	public interface Command<S> { int run(CommandContext<S> context) throws CommandSyntaxException; }
	public interface SuggestionProvider<S> { CompletableFuture<Suggestions> getSuggestions(CommandContext<S> context, SuggestionsBuilder builder); }

	public static class CommandSyntaxException extends Exception {
		public CommandSyntaxException(String message) { super(message); }
	}
}
