/*
 * Lazily created process-wide holder for three Redis templates built from one connection factory:
 * a plain string template, a byte template whose serializers pass bytes through unchanged, and a
 * String-keyed template whose values and hash entries are fastjson JSON. Every template stays null
 * until setConnectionFactory builds and initializes them; calling it again replaces all three. The
 * two nested serializers are stateless shared singletons.
 */
package com.jk.project.security.cache.redis;

import com.alibaba.fastjson.JSON;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;
import org.springframework.data.redis.serializer.StringRedisSerializer;

public class RedisTemplateFactory {

    private static RedisTemplateFactory instance;
    
    protected RedisConnectionFactory connectionFactory = null;
    
    private StringRedisTemplate stringRedisTemplate;

    private RedisTemplate<String, Object> redisTemplate;

    private RedisTemplate<byte[], byte[]> byteRedisTemplate;

    private RedisTemplateFactory() {
    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, the inner
     * one stops two threads that both saw null from each creating an instance.
     */
    public static RedisTemplateFactory getInstance() {
        if (instance == null) {
            synchronized (RedisTemplateFactory.class) {
                if (instance == null) {
                    instance = new  RedisTemplateFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds every template on each call, so callers holding an earlier template keep the old
     * one.
     */
    public void setConnectionFactory(RedisConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
        // The StringRedisTemplate constructor that takes a factory initializes itself, so it needs
        // no afterPropertiesSet call.
        this.stringRedisTemplate=new StringRedisTemplate(connectionFactory);

        this.byteRedisTemplate = new RedisTemplate();
        this.byteRedisTemplate.setKeySerializer(ByteSerializer.Instance);
        this.byteRedisTemplate.setValueSerializer(ByteSerializer.Instance);
        this.byteRedisTemplate.setHashKeySerializer(ByteSerializer.Instance);
        this.byteRedisTemplate.setHashValueSerializer(ByteSerializer.Instance);
        this.byteRedisTemplate.setDefaultSerializer(ByteSerializer.Instance);
        this.byteRedisTemplate.setConnectionFactory(connectionFactory);
        // These templates are built by hand rather than as container beans, so afterPropertiesSet
        // must be called explicitly to finish their setup.
        this.byteRedisTemplate.afterPropertiesSet();

        this.redisTemplate = new RedisTemplate();
        // Keys use the same string serializer as the string template, so a given key string maps
        // to the same Redis key in both; only values differ in encoding.
        this.redisTemplate.setKeySerializer(new StringRedisSerializer());
        this.redisTemplate.setValueSerializer(JsonObjectSerializer.Instance);
        this.redisTemplate.setHashKeySerializer(JsonObjectSerializer.Instance);
        this.redisTemplate.setHashValueSerializer(JsonObjectSerializer.Instance);
        this.redisTemplate.setDefaultSerializer(JsonObjectSerializer.Instance);
        this.redisTemplate.setConnectionFactory(connectionFactory);
        this.redisTemplate.afterPropertiesSet();
    }

    public StringRedisTemplate getStringRedisTemplate() {
        return stringRedisTemplate;
    }

    public RedisTemplate<String, Object> getRedisTemplate() {
        return redisTemplate;
    }

    public RedisTemplate<byte[], byte[]> getByteRedisTemplate() {
        return byteRedisTemplate;
    }

    /**
     * Identity serializer: keys and values are written and read exactly as the caller's byte
     * arrays.
     */
    public static final class ByteSerializer implements RedisSerializer<byte[]> {

        public final static ByteSerializer Instance = new ByteSerializer();

        @Override
        public byte[] serialize(byte[] bytes) throws SerializationException {
            return bytes;
        }

        @Override
        public byte[] deserialize(byte[] bytes) throws SerializationException {
            return bytes;
        }
    }

    public static final class JsonObjectSerializer implements RedisSerializer<Object> {

        public final static JsonObjectSerializer Instance = new JsonObjectSerializer();

        public byte[] serialize(Object object) throws SerializationException {
            // getBytes and new String below both use the platform default charset, so writer and
            // reader must run with the same one.
            return JSON.toJSONString(object).getBytes();
        }

        @Override
        public Object deserialize(byte[] bytes) throws SerializationException {
            // Redis returns null bytes for an absent key, which maps to a null value.
            if (bytes == null) {
                return null;
            }
            // Parsing to Object.class yields generic JSON structures, not the class that was
            // originally written.
            return JSON.parseObject(new String(bytes), Object.class);
        }
    }

}
