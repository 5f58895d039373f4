/*
 * Keeps report-receiving users in one insertion-ordered map keyed by user ID, shared through a
 * lazily created single instance, with every access made under one lock. Removing a user also
 * closes that user's ReportQueue.
 */
package com.renlavio.server.server.queue;

import com.renlavio.server.queue.pool.ReportQueue;
import com.renlavio.server.server.dto.ReportUserDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Report 정보를 관리하는 큐 클래스<br/>
 *
 */
public class ReportUserQueue
{
   private final Object lockObject = new Object();
   private final Map<String, ReportUserDto> connectUserQueue = new LinkedHashMap<>();

   private static ReportUserQueue reportUserQueue;

   private ReportUserQueue() { }

   public static synchronized ReportUserQueue getInstance()
   {
      if(reportUserQueue == null)
      {
         reportUserQueue = new ReportUserQueue();
      }

      return reportUserQueue;
   }

   public void putUser(final ReportUserDto user)
   {
      synchronized(lockObject)
      {
         // A second put with the same user ID replaces the earlier entry, leaves its ReportQueue
         // unclosed, and keeps its insertion position.
         connectUserQueue.put(user.getUserId(), user);
      }
   }

   public ReportUserDto getUser(final String userId)
   {
      synchronized(lockObject)
      {
         return connectUserQueue.get(userId);
      }
   }

   public List<ReportUserDto> getUsers()
   {
      synchronized(lockObject)
      {
         return new ArrayList<>(connectUserQueue.values());
      }
   }

   public boolean isExist(final String userId)
   {
      synchronized(lockObject)
      {
         return connectUserQueue.containsKey(userId);
      }
   }

   public void removeUser(final String userId)
   {
      synchronized(lockObject)
      {
         // The entry is removed before close is called, so it stays removed even if closing fails;
         // close runs while the lock is held, so every other call waits until it finishes.
         final ReportUserDto userDto = connectUserQueue.remove(userId);

         if(userDto != null)
         {
            final ReportQueue reportQueue = userDto.getReportQueue();

            try
            {
               reportQueue.close();
            }
            catch(IOException e)
            {
               // The IOException is rethrown unchecked, so removeUser declares no checked
               // exception.
               throw new RuntimeException(e);
            }
         }
      }
   }

   public int size()
   {
      synchronized(lockObject)
      {
         return connectUserQueue.size();
      }
   }

   public boolean isEmpty()
   {
      synchronized(lockObject)
      {
         return connectUserQueue.isEmpty();
      }
   }
}
