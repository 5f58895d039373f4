/*
 * Holds the connected users of five service types, with one insertion-ordered map per type keyed
 * by user ID, behind a single lazily created shared instance. Every method picks its map by
 * matching the service type string against SMS, LMS, MMS, KAT or KFT. It does its work while
 * holding one common lock, so a call on one type waits for calls on any other type. A service type
 * outside those five leaves the maps untouched and yields null, false, 0 or true, depending on the
 * method. A null service type throws NullPointerException from the string switch.
 */
package com.renlavio.server.server.queue;

import com.renlavio.server.server.dto.ConnectUserDto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectUserQueue
{
   /**
    * One monitor guards all five maps, so the LinkedHashMaps, which are not thread-safe on their
    * own, are only touched while it is held.
    */
   private final Object lockObject = new Object();
   private final Map<String, ConnectUserDto> smsUserQueue = new LinkedHashMap<>();
   private final Map<String, ConnectUserDto> lmsUserQueue = new LinkedHashMap<>();
   private final Map<String, ConnectUserDto> mmsUserQueue = new LinkedHashMap<>();
   private final Map<String, ConnectUserDto> katUserQueue = new LinkedHashMap<>();
   private final Map<String, ConnectUserDto> kftUserQueue = new LinkedHashMap<>();

   private static CollectUserQueue collectUserQueue;

   private CollectUserQueue() { }

   /**
    * Synchronized on the class so that two threads calling at the same time cannot create two
    * instances.
    */
   public static synchronized CollectUserQueue getInstance()
   {
      if(collectUserQueue == null)
      {
         collectUserQueue = new CollectUserQueue();
      }

      return collectUserQueue;
   }

   public void putUser(final String serviceType, final ConnectUserDto user)
   {
      synchronized(lockObject)
      {
         switch(serviceType)
         {
            case "SMS":
               // Putting a user ID that is already present replaces the stored entry, but because
               // LinkedHashMap keeps insertion order, the user keeps its original place in
               // iteration.
               smsUserQueue.put(user.getUserId(), user);
               break;

            case "LMS":
               lmsUserQueue.put(user.getUserId(), user);
               break;

            case "MMS":
               mmsUserQueue.put(user.getUserId(), user);
               break;

            case "KAT":
               katUserQueue.put(user.getUserId(), user);
               break;

            case "KFT":
               kftUserQueue.put(user.getUserId(), user);
               break;
         }
      }
   }

   public ConnectUserDto getUser(final String serviceType, final String userId)
   {
      synchronized(lockObject)
      {
         switch(serviceType)
         {
            case "SMS":
               return smsUserQueue.get(userId);

            case "LMS":
               return lmsUserQueue.get(userId);

            case "MMS":
               return mmsUserQueue.get(userId);

            case "KAT":
               return katUserQueue.get(userId);

            case "KFT":
               return kftUserQueue.get(userId);
         }
      }

      // Reached only when the service type matches none of the five cases.
      return null;
   }

   public List<ConnectUserDto> getUsers(final String serviceType)
   {
      synchronized(lockObject)
      {
         switch(serviceType)
         {
            case "SMS":
               // Returns a copy taken under the lock, in insertion order, so callers can iterate
               // it while other threads add or remove users.
               return new ArrayList<>(smsUserQueue.values());

            case "LMS":
               return new ArrayList<>(lmsUserQueue.values());

            case "MMS":
               return new ArrayList<>(mmsUserQueue.values());

            case "KAT":
               return new ArrayList<>(katUserQueue.values());

            case "KFT":
               return new ArrayList<>(kftUserQueue.values());
         }
      }

      // An unknown service type yields null rather than an empty list, so callers must check the
      // result before iterating.
      return null;
   }

   public boolean isExist(final String serviceType, final String userId)
   {
      synchronized(lockObject)
      {
         switch(serviceType)
         {
            case "SMS":
               return smsUserQueue.containsKey(userId);

            case "LMS":
               return lmsUserQueue.containsKey(userId);

            case "MMS":
               return mmsUserQueue.containsKey(userId);

            case "KAT":
               return katUserQueue.containsKey(userId);

            case "KFT":
               return kftUserQueue.containsKey(userId);
         }
      }

      return false;
   }

   public void removeUser(final String serviceType, final String userId)
   {
      synchronized(lockObject)
      {
         switch(serviceType)
         {
            case "SMS":
               // Removing a user ID that is not present changes nothing.
               smsUserQueue.remove(userId);
               break;

            case "LMS":
               lmsUserQueue.remove(userId);
               break;

            case "MMS":
               mmsUserQueue.remove(userId);
               break;

            case "KAT":
               katUserQueue.remove(userId);
               break;

            case "KFT":
               kftUserQueue.remove(userId);
               break;
         }
      }
   }

   public int size(final String serviceType)
   {
      synchronized(lockObject)
      {
         switch(serviceType)
         {
            case "SMS":
               return smsUserQueue.size();

            case "LMS":
               return lmsUserQueue.size();

            case "MMS":
               return mmsUserQueue.size();

            case "KAT":
               return katUserQueue.size();

            case "KFT":
               return kftUserQueue.size();
         }
      }

      return 0;
   }

   public boolean isEmpty(final String serviceType)
   {
      synchronized(lockObject)
      {
         switch(serviceType)
         {
            case "SMS":
               return smsUserQueue.isEmpty();

            case "LMS":
               return lmsUserQueue.isEmpty();

            case "MMS":
               return mmsUserQueue.isEmpty();

            case "KAT":
               return katUserQueue.isEmpty();

            case "KFT":
               return kftUserQueue.isEmpty();
         }
      }

      // An unknown service type counts as empty.
      return true;
   }
}
