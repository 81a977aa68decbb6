/*
 * Builds nested JsonObject maps and JsonList lists from Lexer tokens with a push-down state
 * machine. States are 0 begin, 1 finished value, 2 inside object, 3 inside list, 4 key read, and
 * -1 error. Token types are -1 end, 0 value, 1 and 2 braces, 3 and 4 brackets, 5 comma and 6
 * colon. valueStack holds open containers and pending keys, statusStack holds the state to resume
 * after each closes, and parse resets the lexer and these fields, so one instance can parse
 * several readers one after another but not two at once.
 */
package app.media;

import java.io.Reader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class JsonParser {

    private Lexer lexer;
    private Token token;
    private int state;
    private LinkedList stack;

    public JsonParser() {
      lexer = new Lexer();
      token = null;
      state = 0;
      stack = null;
    }

    // parses the given stream, returns either a 'JsonObject'
    // or 'JsonList' instance, or a single value
    public final Object parse(Reader reader) {
      try {
        // reset the lexer to read from the new input
        lexer.reader = reader;
        lexer.atLineStart = true;
        lexer.atEof = false;
        lexer.endRead = 0;
        lexer.startRead = 0;
        lexer.currentPos = 0;
        lexer.markedPos = 0;
        lexer.line = 0;
        lexer.position = 0;
        lexer.column = 0;
        lexer.lexicalState = 0;
        token = null;
        state = 0;
        stack = null;

        LinkedList<Integer> statusStack = new LinkedList<>();
        LinkedList<Object> valueStack = new LinkedList<>();

        do {
          token = lexer.nextToken();

          // A null token from the lexer is treated as end of input, so empty input meets state 0
          // with type -1 and fails as a parse error.
          if (token == null) {
            token = new Token(-1, null); // end of input
          }

          switch (state) {
            case -1: // error
              throw new ParseError(lexer.position, 1, token);

            case 0: // begin
              switch (token.type) {
                // A lone top-level value goes straight to state 1, so the input must end right
                // after it.
                case 0: { // value
                  state = 1;
                  statusStack.addFirst(state);
                  valueStack.addFirst(token.value);
                  break;
                }
                case 1: { // left brace
                  state = 2;
                  statusStack.addFirst(state);
                  valueStack.addFirst(new JsonObject());
                  break;
                }
                case 3: { // left bracket
                  state = 3;
                  statusStack.addFirst(state);
                  valueStack.addFirst(new JsonList());
                  break;
                }
                default: { // ERROR
                  state = -1;
                  break;
                }
              }
              break;

            case 1: // finished value
              if (token.type != -1) { // nothing can follow a finished value
                throw new ParseError(lexer.position, 1, token);
              }
              return valueStack.removeFirst();

            case 2: // object
              switch (token.type) {
                case 0: { // key
                  if (token.value instanceof String) {
                    valueStack.addFirst((String) token.value); // [ key ; ... ]
                    state = 4;
                    statusStack.addFirst(state);
                    break;
                  }
                  state = -1; // ERROR
                  break;
                }
                case 2: { // end of object
                  // More than one entry means this object is nested: it is already stored in its
                  // parent, so popping it and resuming the parent's saved state is enough; the
                  // outermost object instead moves to state 1.
                  if (valueStack.size() > 1) {
                    statusStack.removeFirst();
                    valueStack.removeFirst();
                    state = (statusStack.size() == 0 ? -1 : statusStack.getFirst());
                    break;
                  }
                  state = 1; // final result
                  break;
                }
                // Commas and colons are skipped without checking where they stand, so separators
                // are not enforced: [1 2] yields a two-element list.
                case 5: { // comma
                  break;
                }
                default: { // ERROR
                  state = -1;
                  break;
                }
              }
              break;

            case 3: // list
              switch (token.type) {
                case 0: { // value
                  ((List) valueStack.getFirst()).add(token.value); // append this value
                  break;
                }
                case 1: { // left brace
                  List parent = (List) valueStack.getFirst(); // top of the value stack
                  JsonObject child = new JsonObject();
                  parent.add(child);
                  state = 2;
                  statusStack.addFirst(state);
                  valueStack.addFirst(child);
                  break;
                }
                case 3: { // left bracket
                  List parent = (List) valueStack.getFirst(); // top of the value stack
                  JsonList child = new JsonList();
                  parent.add(child);
                  state = 3;
                  statusStack.addFirst(state);
                  valueStack.addFirst(child);
                  break;
                }
                case 4: { // end of list
                  if (valueStack.size() > 1) {
                    statusStack.removeFirst();
                    valueStack.removeFirst();
                    state = (statusStack.size() == 0 ? -1 : statusStack.getFirst());
                    break;
                  }
                  state = 1; // final result
                  break;
                }
                case 5: { // comma
                  break;
                }
                default: { // ERROR
                  state = -1;
                  break;
                }
              }
              break;

            case 4: // pair
              switch (token.type) {
                case 0: { // value
                  // Pops state 4 and its key so the enclosing object is back on top of both stacks
                  // before the pair is stored.
                  statusStack.removeFirst();
                  String key = (String) valueStack.removeFirst();
                  ((Map) valueStack.getFirst()).put(key, token.value); // append this name/value pair
                  state = (statusStack.size() == 0 ? -1 : statusStack.getFirst());
                  break;
                }
                case 1: { // left brace
                  statusStack.removeFirst();
                  String key = (String) valueStack.removeFirst();
                  Map currentObject = (Map) valueStack.getFirst(); // top of the value stack
                  JsonObject newObject = new JsonObject();
                  currentObject.put(key, newObject);
                  state = 2; // object
                  statusStack.addFirst(state);
                  valueStack.addFirst(newObject);
                  break;
                }
                case 3: { // left bracket
                  statusStack.removeFirst();
                  String key = (String) valueStack.removeFirst();
                  Map currentObject = (Map) valueStack.getFirst(); // top of the value stack
                  JsonList newList = new JsonList();
                  currentObject.put(key, newList);
                  state = 3; // list
                  statusStack.addFirst(state);
                  valueStack.addFirst(newList);
                  break;
                }
                case 6: { // colon
                  break;
                }
                default: { // ERROR
                  state = -1;
                  break;
                }
              }
              break;

            default: { // undefined state
              break;
            }
          }

          if (state == -1) {
            throw new ParseError(lexer.position, 1, token);
          }

        } while (token.type != -1);

        throw new ParseError(lexer.position, 1, token);
      } catch (Throwable thrown) {
        // ParseError and any exception from the lexer's reader leave unchanged through this
        // rethrow.
        throw sneakyThrow(thrown);
      }
    }

    // rethrows checked exceptions (I/O and parse errors) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable propagates as is and nothing is
      // returned; the RuntimeException return type only lets callers write throw.
      throw (T) thrown;
    }
}
