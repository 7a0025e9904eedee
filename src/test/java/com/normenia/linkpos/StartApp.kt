/*
 * Replays a script against a booted AppHarness. Each line that is neither blank nor a # comment
 * has its $names replaced and is echoed. It is then run as a module call, a push, a scanner
 * broadcast or a key press. After every line, refused ones included, any text that each of the two
 * printers gained since the previous line is printed. A line of the form "name = call ..." stores
 * the resolved value as a new $name for later lines. arguments turns a call's JSON array into the
 * Java types the method's parameters declare.
 */
package com.normenia.linkpos

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.normenia.firebase.FirebaseMessagingService

/**
 * The start: boots the app with a presentation display and stand-in printers, then replays a file
 * of what the hosts do, one line each (see README). Run alone: mvn test -Dtest=StartApp
 * [-Dscript=FILE].
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * One mapper serves both the call arguments and the push data.
     */
    private val mapper = ObjectMapper()

    @Test
    fun start() {
        // A relative path is resolved against the working directory.
        val script = File(System.getProperty("script") ?: "examples/example.hosts")
        AppHarness().use { app ->
            val vars = mutableMapOf(
                "dir" to script.absoluteFile.parent,
                "printerPort" to app.printer.port.toString(),
                "labelPort" to app.labelPrinter.port.toString()
            )
            // Offsets into each printer's growing text, so only output that is new since the last
            // line is echoed.
            var printed = 0
            var labelPrinted = 0
            for (raw in script.readLines()) {
                var line = raw.trim()
                if (line.isEmpty() || line.startsWith("#")) continue
                // Longest names go first. If a script had saved $printer, replacing it before
                // $printerPort would turn $printerPort into that value followed by Port.
                vars.entries.sortedByDescending { it.key.length }.forEach { (name, value) -> line = line.replace("\$$name", value) }
                println("> $line")
                // Splits off a leading "name = " so the rest runs as usual; the name is kept only
                // if the call resolves.
                val saveAs = Regex("^(\\w+) = (.*)$").find(line)?.let { line = it.groupValues[2]; it.groupValues[1] }
                // Appending "" gives a verb with nothing after it an empty rest. For example,
                // "key" alone gets "", which then fails toInt and is reported as refused.
                val (verb, rest) = (line.split(" ", limit = 2) + "").let { it[0] to it[1] }
                try {
                    when (verb) {
                        "call" -> {
                            // A call with no JSON gets "[]", so "call AppSyncData.getAppMode"
                            // passes no arguments.
                            val (target, json) = (rest.split(" ", limit = 2) + "[]").let { it[0] to it[1] }
                            // A target without a dot yields one part; destructuring the missing
                            // second part throws, and the catch reports the line as refused.
                            val (moduleName, methodName) = target.split(".", limit = 2)
                            val outcome = app.call(moduleName, methodName, *arguments(app, moduleName, methodName, mapper.readTree(json)))
                            when {
                                // A null outcome prints nothing and saves nothing.
                                outcome == null -> {}
                                outcome.resolved -> println("resolve $target: ${outcome.value}")
                                else -> println("reject $target: ${(outcome.value as? Throwable)?.message ?: outcome.value}")
                            }
                            if (outcome?.resolved == true && saveAs != null) vars[saveAs] = outcome.value.toString()
                        }
                        "push" -> {
                            // Push data must be strings, so every value becomes text; for example,
                            // a JSON number 5 becomes "5".
                            val data = mapper.readValue(rest, Map::class.java).entries.associate { it.key.toString() to it.value.toString() }
                            Robolectric.setupService(FirebaseMessagingService::class.java)
                                .onMessageReceived(RemoteMessage.Builder("app").setData(data).build())
                            app.settle()
                        }
                        "scan" -> {
                            // Sent as an ordinary broadcast from the activity, with the rest of
                            // the line as the data extra.
                            app.activity.sendBroadcast(android.content.Intent(SCANNER_DEFINED_BROADCAST).putExtra("data", rest))
                            app.settle()
                        }
                        "key" -> app.pressKey(rest.toInt())
                        else -> println("unknown line: $line")
                    }
                } catch (e: Throwable) {
                    // Catching Throwable keeps the replay going after any failing line, assertion
                    // errors included.
                    println("refused: $e")
                }
                val text = app.printer.text
                // trimEnd only shortens what is echoed; the offset still moves past all of the new
                // text.
                if (text.length > printed) println("printer received:\n${text.substring(printed).trimEnd()}")
                printed = text.length
                val labels = app.labelPrinter.text
                if (labels.length > labelPrinted) println("label printer received:\n${labels.substring(labelPrinted).trimEnd()}")
                labelPrinted = labels.length
            }
        }
    }

    /** JSON arguments in the types the method declares, as the bridge converts them. */
    private fun arguments(app: AppHarness, moduleName: String, methodName: String, json: JsonNode): Array<Any?> {
        val method = app.reactMethod(moduleName, methodName)
        // JSON element i is converted for parameter i, so an array longer than the method's
        // parameter list throws on parameterTypes[i].
        return json.mapIndexed { i, node ->
            when (method.parameterTypes[i]) {
                // Non-text JSON such as an object is passed as its JSON text, so a method that
                // takes a JSON string can be given a literal object in the script.
                String::class.java -> if (node.isNull) null else if (node.isTextual) node.asText() else node.toString()
                // Jackson's asInt gives 0 for a value it cannot read as a number, rather than
                // failing.
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> node.asInt()
                Long::class.javaPrimitiveType -> node.asLong()
                Double::class.javaPrimitiveType -> node.asDouble()
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> node.asBoolean()
                // Object nodes go through a plain Java map into a JavaOnlyMap, so the method
                // receives a ReadableMap as it would from the bridge.
                com.facebook.react.bridge.ReadableMap::class.java ->
                    JavaOnlyMap.from(mapper.convertValue(node, Map::class.java) as Map<String, *>)
                // A JSON null passes null to an array parameter.
                com.facebook.react.bridge.ReadableArray::class.java ->
                    if (node.isNull) null else JavaOnlyArray.from(mapper.convertValue(node, List::class.java))
                else -> throw IllegalArgumentException("cannot pass $node as ${method.parameterTypes[i]}")
            }
        }.toTypedArray()
    }
}
