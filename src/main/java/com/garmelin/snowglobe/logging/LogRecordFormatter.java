/*
 * A java.util.logging formatter that emits a record's raw message, followed on the next line by
 * the full stack trace when the record carries a throwable.
 */
package com.garmelin.snowglobe.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

final class LogRecordFormatter extends Formatter {
    
    @Override
    public final String format(final LogRecord record) {
        final Throwable thrown = record.getThrown();
        
        if (thrown != null) {
            final StringWriter buffer = new StringWriter();
            final PrintWriter writer = new PrintWriter(buffer);
            
            buffer.write(record.getMessage());
            buffer.write("\n");
            thrown.printStackTrace(writer);
            // A PrintWriter can hold output until it is flushed, so it is flushed before the
            // buffer is read.
            writer.flush();
            
            return buffer.toString();
        }
        
        return record.getMessage();
    }
}
