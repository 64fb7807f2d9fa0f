/*
 * Singleton that returns every chat thread from MessageRepository as one list.
 */
package com.milenex.inphochat.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.modeldata.Message;

import java.util.ArrayList;
import java.util.List;

public class RetrieveChatThread {
  private static final RetrieveChatThread instance = new RetrieveChatThread();

  private RetrieveChatThread() {}
  private static final Logger logger = LoggerFactory.getLogger(RetrieveChatThread.class);

  public static RetrieveChatThread getInstance() {
    return instance;
  }

  /**
   * Copies the single threads into a new list and then appends the group threads. Single threads
   * come first, and the caller can change the result without touching the repository's lists.
   */
  public List<Message> getChatThread()
  {
    List<Message> chatMessage = new ArrayList<Message>(MessageRepository.getInstance().getSingleThread());
    chatMessage.addAll(MessageRepository.getInstance().getGroupThread());

    return chatMessage;
  }
}
