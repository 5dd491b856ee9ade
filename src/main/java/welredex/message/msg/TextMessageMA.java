package welredex.message.msg;

import welredex.message.qa.QATextMessage;

/**
 * A message with a text body (kind 2 in the repository).
 */
public class TextMessageMA extends MessageMA implements QATextMessage
{
    private String text;

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
